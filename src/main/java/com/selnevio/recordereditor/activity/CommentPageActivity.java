/*
 * Registers a route for a screen that only inflates the activity_comment_page layout; onCreate
 * binds no views or listeners.
 */
package com.selnevio.recordereditor.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.recordereditor.R;

@Route(path = "/recordereditor/activity/CommentPageActivity")
public class CommentPageActivity extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_page);
    }
}
