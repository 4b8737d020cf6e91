/*
 * Shows one discussion and its replies. onCreate reads the Discuss from the intent and the shared
 * CurrentCourse state, builds a list header from that Discuss, and calls load(). The base class
 * then hands the value of fetchDiscuss to loadSuccess, which fills the expandable list through
 * showDiscuss. Replies go through a DiscussReplyView panel that onReplyClick opens and hideReply
 * clears, and a sent reply triggers a fresh load. Praise runs its network call on a plain thread
 * and posts header updates back through the shared Handler.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.ApiResultHelper;
import com.elnoren.fanya.common.AppConfig;
import com.elnoren.fanya.common.HostConfig;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;
import com.fanzhou.util.ActivityUtils;

import org.json.JSONObject;

public class DiscussDetailActivity extends BaseHttpLoadActivity implements DiscussReplyView.OrientationListener{
	public static final String EXTRA_DISCUSS = "discuss";
	private Discuss discuss;	
	private Clazz clazz;
	private Course course;
	private DiscussReplyView replyView;	
	private ExpandableListView listView;
	private Button newButton;
	private HeaderHolder headerHolder;
	private DiscussAdapter adapter;
	/**
	 * Created with the activity on the main thread, so work posted from worker threads by the
	 * callback and praise() runs on the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Passed to every DiscussApi call here. It re-posts to the handler so ApiResultHelper always
	 * runs on the main thread, and it drops the result if the activity was destroyed in the
	 * meantime.
	 */
	private DiscussApi.DiscussCallback callback = new DiscussApi.DiscussCallback() {
		@Override
		public void onResult(final JSONObject data, final boolean success) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(ActivityUtils.isDestroyed(DiscussDetailActivity.this)) {
						return;
					}
					ApiResultHelper.handleResult(DiscussDetailActivity.this, data, success);
				}
			});			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_detail);
		clazz = CurrentCourse.clazz;
		course = CurrentCourse.course;
		// All three values are required. Without any one of them the screen closes before touching
		// views, so later methods can assume discuss, clazz and course are set.
		discuss = (Discuss) getIntent().getSerializableExtra(EXTRA_DISCUSS);
		 
		if(clazz == null || discuss == null || course == null) {
			finish();
			return;
		}
		
		replyView = (DiscussReplyView) findViewById(R.id.drv_reply);
		replyView.setListener(this);
		replyView.setDiscuss(discuss);
		
		newButton = (Button) findViewById(R.id.discuss_new);
		listView = (ExpandableListView) findViewById(R.id.listView);
		// The header is added inside initHeader before setAdapter is called, the order older
		// ListView implementations require for header views.
		initHeader();
		adapter = new DiscussAdapter(this);
		adapter.setReplyListener(this);
		
		listView.setAdapter(adapter);
		
		// Returning true consumes the group click, so tapping cannot collapse a group; groups are
		// opened only by expandAllGroups.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// 将分组事件拦截掉
				return true;
			}
		});
		
		newButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscussDetailActivity.this, DiscussNewActivity.class);				
				startActivity(intent);
			}
		});
		
		// 向服务器加载数据
		load();

	}

	private void initHeader() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.item_discuss_detail_header, null);
		headerHolder = new HeaderHolder();
		headerHolder.bindViews(headerView);
		
		// The avatar URL is formatted from the creator's id; in debug mode the old host in it is
		// swapped for the new one.
		String url = String.format(ApiUrls.userAvatarUrl, discuss.chaoxingid);
		if(AppConfig.debugMode) {
			url = url.replace(HostConfig.oldHost, HostConfig.newHost);
		}
		headerHolder.icon.setImageUrl(url, R.drawable.default_head);
		
		if(discuss.role == 1) {
			headerHolder.creatorView.setText(discuss.creatorname + "");
		}else {
			headerHolder.creatorView.setText(discuss.creatorname);
		}
		headerHolder.timeView.setText(DateUtils.getDateTimeStr(discuss.createtime));
		headerHolder.titleView.setText(discuss.title);
		// The content is parsed as HTML, so its markup is rendered instead of being shown as raw
		// text.
		headerHolder.contentView.setText(Html.fromHtml(discuss.content));
		headerHolder.supportButton.setText(discuss.praisecount + "");
		headerHolder.replyButton.setText(discuss.replycount + "");
		
		headerHolder.supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise();
			}
		});
		headerHolder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReplyClick(discuss, null, 0);
			}
		});
		
		// Tapping anywhere on the header closes an open reply panel.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideReply();
			}
		});
		
		listView.addHeaderView(headerView);
	}

	@Override
	protected Object doInBackground(int id) {
		// Whatever fetchDiscuss returns arrives as result in loadSuccess, which casts it back to
		// Discuss.
		return fetchDiscuss(id);
	}

	@Override
	protected void loadSuccess(int id, Object result) {
		Discuss discuss = (Discuss) result;
		showDiscuss(id, discuss);
	}

	/**
	 * Fills the list from the freshly fetched copy, then recounts replies from its replyList. For
	 * example, 5 replies make the header button show 5, and a null list shows 0. The count is
	 * written to this.discuss, the intent copy behind the header, not to the parameter.
	 */
	protected void showDiscuss(int id, Discuss discuss) {
		adapter.setDiscuss(discuss);
		adapter.notifyDataSetChanged();
		// Groups must be re-expanded after every data change, because clicks cannot open them.
		expandAllGroups();
		
		if(discuss.replyList == null) {
			this.discuss.replycount = 0;
		}else {
			this.discuss.replycount = discuss.replyList.size();
		}
		headerHolder.replyButton.setText(this.discuss.replycount + "");
	}

	protected Discuss fetchDiscuss(int id) {
		return DiscussApi.getDiscuss(this, discuss, callback);
	}
	
	@Override
	public void onReplyDismiss() {}
	
	@Override
	public void onReplySent() {
		// The panel is cleared and hidden before reloading so the refreshed list can show the new
		// reply. The reply button then switches to the highlighted icon and colour.
		hideReply();		
		load();
		headerHolder.replyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reply1, 0, 0, 0);
		headerHolder.replyButton.setTextColor(getResources().getColor(R.color.green_num));
	}

	public void expandAllGroups() {
		// Expands every group the adapter reports; with zero groups nothing happens.
		int count = adapter.getGroupCount();
		for(int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void onReplyClick(Discuss discuss, String id, int quote) {
		// The header's reply button arrives here with a null id, which is passed on as the panel's
		// root id.
		replyView.reset();
		replyView.setRootid(id);
		
		replyView.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(replyView.inputView, 0);
	}
	
	@Override
	public void hideReply() {
		// Clears the typed text so the next open starts empty, then hides the panel and the
		// keyboard using the input's window token.
		replyView.inputView.setText("");
		replyView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(replyView.inputView.getApplicationWindowToken(), 0);			
	}
	
	/**
	 * 点赞
	 */
	private void praise() {
		hideReply();
		// The praise request runs on a new thread, and only its boolean result is posted back to
		// change the header.
		new Thread() {
			public void run() {
				final boolean praised = DiscussApi.praiseDiscuss(DiscussDetailActivity.this, discuss.id, handler, callback);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(praised) {
							// On success the count always rises by one, e.g. 3 becomes 4. The icon
							// and colour change only when the current user's praise flag goes from
							// 0 to 1.
							discuss.praisecount++;
							if(discuss.getCurUserPraise() == 0) {
								discuss.setCurUserPraise(1);
								headerHolder.supportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support1, 0, 0, 0);
								headerHolder.supportButton.setTextColor(getResources().getColor(R.color.green_num));
							}
							headerHolder.supportButton.setText(discuss.praisecount + "");
						}
					}
				});
				
			}
		}.start();
	}
	
	/**
	 * Holds the header's views once bindViews has run; bindViews also stores the holder as the
	 * header view's tag.
	 */
	private class HeaderHolder {
		private CircleAsyncImageView icon;
		private TextView creatorView;
		private TextView timeView;
		private TextView titleView;
		private TextView contentView;
		private Button supportButton;
		private Button replyButton;

		public void bindViews(View view) {
			icon = (CircleAsyncImageView) view.findViewById(com.fanzhou.R.id.icon);
			creatorView = (TextView) view.findViewById(R.id.tv_creator);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			titleView = (TextView) view.findViewById(com.fanzhou.R.id.tv_title);
			contentView = (TextView) view.findViewById(R.id.tv_content);
			supportButton = (Button) view.findViewById(R.id.btn_support);
			replyButton = (Button) view.findViewById(R.id.btn_reply);
			view.setTag(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open reply panel; only the next press leaves the screen.
		if(replyView.getVisibility() == View.VISIBLE) {
			hideReply();
		} else {
			super.onBackPressed();
		}
	}
}
