/*
 * Shows an emoticon picker and returns the tapped emoji's resource id to the caller under "rid"
 * with RESULT_OK. Tapping the back text or the outer container leaves through onBackPressed
 * without setting a result.
 */
package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.EmoticonFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.module.EmojiSelectListener;

public class SelectSmailAndTransBgActivity extends BaseActivity {

    private EmoticonFragment listFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_smail_and_transbg);
        findViewById(R.id.tvBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.mainContainer).setOnClickListener(new BackClickListener());
        initFragment();
    }
    private void initFragment() {
        Bundle args = new Bundle();
        // The fragment receives "noDel" = 1 through its arguments.
        args.putInt("noDel", 1);
        listFragment = EmoticonFragment.newInstance(args);
        listFragment.setEmojiSelectListener(new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(SmileUtils.EmojiItem emoji) {
                finishWithResult(emoji.resId);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, listFragment).commit();
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvBack) {
                onBackPressed();
            } else if (id == R.id.mainContainer) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        // Zero animation ids on every pause, so the screen disappears without a transition.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * Sends the chosen emoji's resource id back as the "rid" extra, then closes the screen.
     */
    private void finishWithResult(int rid) {
        Intent intent = new Intent();
        intent.putExtra("rid", rid);
        setResult(RESULT_OK, intent);
        finish();
    }
}
