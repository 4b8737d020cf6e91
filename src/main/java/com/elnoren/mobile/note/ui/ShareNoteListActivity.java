/*
 * Shows shared notes in a single ShareNoteFragment that receives the launch intent's extras as its
 * arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class ShareNoteListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_note_list);
        initView();

        // The extras are passed through unchanged.
        Bundle args = getIntent().getExtras();
        ShareNoteFragment fragment = new ShareNoteFragment();
        fragment.setArguments(args);

        /*将fragment加载到activity*/
        getSupportFragmentManager().beginTransaction().add(R.id.fra_main, fragment)
                .commitAllowingStateLoss();
    }

    private void initView() {

    }

    @Override
    public void onClick(View v) {

    }
}
