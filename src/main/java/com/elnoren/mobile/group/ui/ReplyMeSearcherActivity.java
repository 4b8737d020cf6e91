package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ReplyMeFragment;
import com.elnoren.mobile.group.TopicSearchBaseActivity;

/**
 * 回复我的搜索
 */
public class ReplyMeSearcherActivity extends TopicSearchBaseActivity {
    private static final int REQUEST_REPLY_ME_SEARCH = 0xff25;
    private ReplyMeFragment replyMeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The search type is set before super.onCreate, so the base class already sees 15 while
        // its own onCreate runs.
        searchType = 15;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSearch(String searchText) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("searchContent", searchText);
        replyMeFragment = ReplyMeFragment.newInstance(bundle);
        // Each search adds a new result fragment with from=1 on top of fragment_search and pushes
        // it on the back stack, so back returns to the previous view. commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, replyMeFragment)
                .addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for this request code is passed back to the caller unchanged, whatever its
        // result code, and the screen closes.
        if (requestCode == REQUEST_REPLY_ME_SEARCH) {
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
