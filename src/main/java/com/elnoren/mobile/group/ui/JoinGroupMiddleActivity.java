/*
 * Shows a group's card before joining and carries out the join. onCreate reads an AttGroupInfo
 * from the "attGroupInfo" extra and starts a DataLoader for the group info. completeListener
 * parses each result on the loader thread, then GroupLoaderCallbacks destroys the loader, hides
 * the spinner and routes the result by loader id. A group already joined opens directly; otherwise
 * the card is shown, and the join button sends a join request or, for groups that need approval,
 * opens ApplyJoinDialog.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ApplyJoinDialog;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class JoinGroupMiddleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Loader ids, which also serve as the switch keys in completeListener and deliverResult.
	 */
	private static final int REQUEST_LOAD_GROUP = 0xff31;
	private static final int REQUEST_JOIN_GROUP = 0xff32;
	private TextView titleView;
	private Button leftButton;
	AttGroupInfo groupInfo;
	private RoundedImageView logoView;
	private TextView nameView;
	private TextView creatorView;
	private TextView introView;
	private Button addButton;
	private View loadingView;
	private Activity activity;
	private Group group;
	private View contentView;
	private TextView lookView;
	private LoaderManager loaderManager;
	/**
	 * Runs in the background before onLoadFinished. The parse target for each id must match its
	 * handler, since handleGroupLoaded casts getData() to Group.
	 */
	private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			switch (id) {
			case REQUEST_LOAD_GROUP:
				DataParser.parseObject(activity, result, Group.class);
				break;
			case REQUEST_JOIN_GROUP:
				DataParser.parseResultStatus(activity, result);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_middle_joingroup);
		activity = this;
		loaderManager = getSupportLoaderManager();
		
		// getExtras() must not be null here; without the parcel the screen closes at once.
		groupInfo = getIntent().getExtras().getParcelable("attGroupInfo");
		if (groupInfo == null) {
			finish();
			return;
		}
		initViews();
		
		loadGroupInfo();
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(R.string.addGroup_title_middle);
		leftButton = (Button) findViewById(R.id.btnLeft);
		logoView = (RoundedImageView) findViewById(R.id.ivLogo);
		nameView = (TextView) findViewById(R.id.tvName);
		creatorView = (TextView) findViewById(R.id.tvCreater);
		introView = (TextView) findViewById(R.id.tvIntroduction);
		addButton = (Button) findViewById(R.id.btnAdd);
		loadingView = findViewById(R.id.pbWait);
		contentView = findViewById(R.id.llContent);
		// The card stays hidden until the group has loaded and turns out not to be joined yet.
		contentView.setVisibility(View.GONE);
		lookView = (TextView) findViewById(R.id.tvLook);

		addButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}
	
	private void updateJoinButton(boolean again) {
		if (again) {
			addButton.setText(getString(R.string.re_apply));
		} else {
			addButton.setText(getString(R.string.joinGroup_middle));
		}
	}

	private void loadGroupInfo() {
		// initLoader reuses an existing loader with the same id, so destroying it first makes the
		// new URL take effect.
		loaderManager.destroyLoader(REQUEST_LOAD_GROUP);
		String url = ApiUrls.getGroupInfoUrl(groupInfo.getGroupId(), groupInfo.getBbsId(), AccountManager.getInstance().getAccount().getPuid(),
				256);
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loadingView.setVisibility(View.VISIBLE);
		// A white background covers the empty screen during the first load.
		loadingView.setBackgroundColor(Color.WHITE);
		loaderManager.initLoader(REQUEST_LOAD_GROUP, args, new GroupLoaderCallbacks());
	}

	private void joinGroup() {
		// Groups with getIsCheck() 1 need approval, so the dialog sends the request instead of a
		// direct join.
		if (group.getIsCheck() == 1) {// 审批状态
			showApplyDialog(group);
			return;
		}
		loaderManager.destroyLoader(REQUEST_JOIN_GROUP);
		String url = ApiUrls.getJoinGroupUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loadingView.setVisibility(View.VISIBLE);
		// A transparent background keeps the card visible while the join request runs.
		loadingView.setBackgroundColor(Color.TRANSPARENT);
		// The button stays disabled until handleJoinResult, so a second join request can't start
		// while one is running.
		addButton.setEnabled(false);
		loaderManager.initLoader(REQUEST_JOIN_GROUP, args, new GroupLoaderCallbacks());

	}

	private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(activity, args);
			loader.setOnCompleteListener(completeListener);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			deliverResult(loader, result);
		}

		public void deliverResult(Loader<Result> loader, Result data) {
			// Destroying the loader once its result is handled lets the same id start a fresh
			// request.
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			switch (loader.getId()) {
			case REQUEST_LOAD_GROUP:
				handleGroupLoaded(data);
				break;
			case REQUEST_JOIN_GROUP:
				handleJoinResult(data);
				break;
			default:
				break;
			}

		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {

		}
	}

	private void handleGroupLoaded(Result result) {
		// Status 1 means success; anything else closes the screen. A check of 0 or -1 labels the
		// button for a repeat application. status_join 0 shows the card, 1 opens the group and
		// finishes, and other values leave the card hidden.
		if (result.getStatus() == 1) {
			Group g = (Group) result.getData();
			group = g;
			// 审核状态
			int check = g.getCheck();
			if (check == 0 || check == -1) {
				updateJoinButton(true);
			} else {
				updateJoinButton(false);
			}

			if (g.getStatus_join() == 0) {
				showGroupInfo(g);
			} else if (g.getStatus_join() == 1) {
				enterGroup(g, true);
			}
		} else {
			activity.finish();
		}
	}

	private void showGroupInfo(Group g) {
		loadLogo(g.getLogo_img().getLitimg());
		nameView.setText(g.getName());
		creatorView.setText(g.getCreateRealName());
		// An empty introduction hides its view rather than showing blank text.
		if (StringUtils3.isEmpty(g.getIntroduce())) {
			introView.setVisibility(View.GONE);
		} else {
			introView.setText(g.getIntroduce());
		}

		contentView.setVisibility(View.VISIBLE);

		// 是允许查看
		if (g.getIsShow() == 1 && g.getIsCheck() == 0) {
			lookView.setVisibility(View.VISIBLE);
			findViewById(R.id.rlInfo).setOnClickListener(this);
		}
	}

	private void loadLogo(String logoUrl) {
		// Asks for a 100×100 version of the logo, with the group head drawable as placeholder.
		String url = ActivityUtils.buildImageUrl(logoUrl, 100, 100, 1);
		ActivityUtils.loadImage(logoView.getContext(), url, logoView, R.drawable.ic_group_head_item);
	}
	


	private void enterGroup(Group group, boolean checkJoined) {
		GroupBranchIntents.openGroup(activity, group);
		// Every caller here passes true, so opening a group also closes this screen.
		if (checkJoined)
			activity.finish();
	}

	private void handleJoinResult(Result result) {
		// The button is re-enabled whatever the outcome. Success sets the join state to 1 before
		// opening the group; failure shows the server's message.
		addButton.setEnabled(true);
		if (result.getStatus() == 1) {
			group.setJoinState(1);
			enterGroup(group, true);
		} else {
			String reason = result.getMessage();
			ToastUtil.showToast(activity, reason);
		}

	}

	private void showApplyDialog(Group g) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("group", g);
		ApplyJoinDialog f = ApplyJoinDialog.newInstance(arguments);
		f.setListener(new ApplyJoinDialog.Listener() {

			@Override
			public void onResponse(TData<String> data) {

			}

			@Override
			public void onSuccess(Group group, String result) {
				// Sets check to 0 on the group handed to the callback, then closes the screen
				// after a delay.
				group.setCheck(0);
				finishDelayed();

			}

			@Override
			public void onRequestEnd() {

			}

			@Override
			public void onError(String error) {
				if (StringUtils3.isEmpty(error)) {
					// Fallback text when the error message is empty.
					error = "请求发送失败";
				}
				ToastUtil.showToast(activity, error);

			}

			@Override
			public void onRequestStart() {
				
			}
		});

		f.show(getSupportFragmentManager(), "tag");

	}

	/**
	 * The Handler is bound to the calling thread's looper and closes the screen 3000 ms later.
	 */
	private void finishDelayed() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}

	@Override
	public void onClick(View v) {
		// The left button closes, the add button joins, and the info row (clickable only when the
		// preview link is shown) opens the group.
		if (v == leftButton) {
			activity.finish();
		} else if (v == addButton) {
			joinGroup();
		} else if (v.getId() == R.id.rlInfo) {
			enterGroup(group, true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the self reference once the activity is destroyed.
		activity = null;
	}

}
