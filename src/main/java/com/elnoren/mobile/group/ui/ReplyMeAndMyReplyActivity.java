/*
 * Hosts two reply lists, replies to me and my replies, in one container and switches between them
 * from a dropdown opened by tapping the toolbar title. On first launch both fragments are created
 * and the reply-me list is shown. On recreation the fragments are looked up by tag, created only
 * if absent, and the saved flag says which title to show. showReplyMe and showMyReply each set the
 * flag and title, then replace the container content under that list's tag. The title's trailing
 * arrow tracks the dropdown: it points up while the dropdown is open and down after a hide, a
 * selection or a dismiss.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.MyReplyFragment;
import com.elnoren.mobile.group.ReplyMeFragment;
import com.fanzhou.util.DisplayUtils;

public class ReplyMeAndMyReplyActivity extends BaseActivity {
	private ReplyMeFragment replyMeFragment;
	private MyReplyFragment myReplyFragment;
	/**
	 * Tags given to the replace transactions and used by restoreFragments to find the fragments
	 * again after recreation.
	 */
	private static final String TAG_REPLY_ME = "replyme";
	private static final String TAG_MY_REPLY = "myreply";
	private static final String KEY_SHOWING_REPLY_ME = "showingReplyMe";
	private CToolbar toolbar;
	private Button rightButton;
	private TextView titleView;
	private boolean showingReplyMe = true;
	private TitleDropdownHelper titleDropdown;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_replyme_myreply);
		initToolbar();
		bindClicks();
		// A null bundle means a fresh start. Otherwise the fragment manager has already re-added
		// the fragment that was showing, so restoreFragments commits no transaction and only
		// rebuilds the references and the title.
		if (savedInstanceState == null) {
			setupFragments();
		} else {
			restoreFragments(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves which list is showing so restoreFragments can pick the matching title; it defaults
		// to reply-me when the key is missing.
		outState.putBoolean(KEY_SHOWING_REPLY_ME, showingReplyMe);
	}

	private void restoreFragments(Bundle savedInstanceState) {
		Bundle bundle = new Bundle();
		// Fragments created here receive the same args as setupFragments, with isShowTopBar set to
		// false.
		bundle.putBoolean("isShowTopBar", false);
		replyMeFragment = (ReplyMeFragment) getSupportFragmentManager().findFragmentByTag(TAG_REPLY_ME);
		if (replyMeFragment == null) {
			replyMeFragment = ReplyMeFragment.newInstance(bundle);
		}
		myReplyFragment = (MyReplyFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_REPLY);
		if (myReplyFragment == null) {
			myReplyFragment = MyReplyFragment.newInstance(bundle);
		}
		showingReplyMe = savedInstanceState.getBoolean(KEY_SHOWING_REPLY_ME, true);
		titleView.setText(getString(showingReplyMe ? R.string.pcenter_replyme_title : R.string.pcenter_myreply_title));
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		// 4 dp between the title text and its arrow, converted to pixels for this display.
		titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 4.0F));
	}

	private void bindClicks() {
		// The toolbar and its title view share one listener class; TitleClickListener tells them
		// apart by view id or reference.
		toolbar.setOnClickListener(new TitleClickListener());
		toolbar.getTitleView().setOnClickListener(new TitleClickListener());
	}

	private void initToolbar() {
		toolbar = (CToolbar) findViewById(R.id.titleBar);
		toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
			@Override
			public void onActionClick(View v) {
				// Only the left action is handled; it goes back.
				if (v == toolbar.getLeftAction()) {
					onBackPressed();
				}

			}
		});

		titleView = toolbar.getTitleView();
		titleView.setVisibility(View.VISIBLE);
		titleDropdown = new TitleDropdownHelper(this, toolbar);
	}

	/**
	 * 创建或重建 Fragment.
	 */
	public void setupFragments() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowTopBar", false);
		replyMeFragment = ReplyMeFragment.newInstance(bundle);
		myReplyFragment = MyReplyFragment.newInstance(bundle);

		showReplyMe();
	}

	/**
	 * 切换到回复我的列表.
	 */
	public void showReplyMe() {
		titleView.setText(getString(R.string.pcenter_replyme_title));
		showingReplyMe = true;
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 4.0F));
		getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, replyMeFragment, TAG_REPLY_ME).commit();
	}

	/**
	 * 切换到我的回复列表.
	 */
	public void showMyReply() {
		showingReplyMe = false;
		titleView.setText(getString(R.string.pcenter_myreply_title));
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 4.0F));
		getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, myReplyFragment, TAG_MY_REPLY).commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void toggleTab() {
		// Index 0 stands for the reply-me list and 1 for my replies; the current list's index is
		// passed to the dropdown's show.
		if (showingReplyMe) {
			updateDropdown(0);
		} else {
			updateDropdown(1);
		}
	}

	private void updateDropdown(int initedIndex) {
		// The listener is set again on every toggle, before the dropdown is shown or hidden.
		titleDropdown.setListener(dropdownListener);
		int res;
		// Each title tap flips the dropdown: an open one is hidden and the arrow points down; a
		// closed one is shown with the current index and the arrow points up.
		if (titleDropdown.isShowing()) {
			res = R.drawable.blue_ic_down;
			titleDropdown.hide();
		} else {
			titleDropdown.show(initedIndex);
			res = R.drawable.blue_ic_up;
		}
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
	}

	/**
	 * Choosing an entry switches the container to that list. Dismissal resets the arrow to down,
	 * as a selection also does through showReplyMe or showMyReply.
	 */
	TitleDropdownHelper.Listener dropdownListener = new TitleDropdownHelper.Listener() {
		@Override
		public void onSelectMyReply() {
			showMyReply();
		}

		@Override
		public void onSelectReplyMe() {
			showReplyMe();
		}

		@Override
		public void onDismiss() {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the reply-me fragment, and only while it is attached.
		if (replyMeFragment != null && replyMeFragment.isAdded()) {
			replyMeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class TitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tapping the toolbar outside the title closes an open dropdown; tapping the title
			// toggles it.
			if (v.getId() == R.id.titleBar) {
				if (titleDropdown.isShowing()) {
					titleDropdown.hide();
					titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
				}
			} else if (v == toolbar.getTitleView()) {
				toggleTab();
			}

		}
	}
}
