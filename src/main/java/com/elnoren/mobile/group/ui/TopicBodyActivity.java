/*
 * Hosts a GroupTopicLauncher fragment built from the intent's ARGS_KEY bundle and, on back, turns
 * the fragment's state into an OK result before finishing. The back handler first asks the
 * fragment whether it can go back. If it cannot, the press is ignored. Otherwise the result comes
 * from the first of the override, alternate or extra results the fragment reports. If none is
 * present, a bundle of topic fields and lists is wrapped under ARGS_KEY.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TopicBodyActivity extends BaseActivity {
    /**
     * Extra key for both the incoming argument bundle and the outgoing result bundle;
     * TopicBodySearchActivity reads and writes the same key.
     */
    public static final String ARGS_KEY = "args";
    private GroupTopicLauncher fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // getBundleExtra gives null when the caller sent no ARGS_KEY extra, and that value goes
        // straight to newInstance.
        fragment = GroupTopicLauncher.newInstance(getIntent().getBundleExtra(ARGS_KEY));
        // replace is used, so on recreation the new fragment takes the container and the field
        // points to the one on screen.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // When canGoBack is false the method returns before finish() and without calling
            // super, so the press does nothing here.
            if (fragment.canGoBack()) {

                // Only the first result present is sent, in the order override, alternate, extra.
                if (fragment.hasOverrideResult()) {
                    setResult(RESULT_OK, fragment.getOverrideResult());
                } else if (fragment.hasAlternateResult()) {
                    setResult(RESULT_OK, fragment.getAlternateResult());
                } else if (fragment.hasExtraResult()) {
                    setResult(RESULT_OK, fragment.getExtraResult());
                } else {
                    // The fallback result is a Bundle put in an Intent under ARGS_KEY, so callers
                    // read it with getBundleExtra(ARGS_KEY).
                    Bundle extras = new Bundle();
                    extras.putParcelable("topic", fragment.getTopic());
                    extras.putBoolean("isDeleted", fragment.isDeleted());
                    extras.putBoolean("isUpdate", fragment.isUpdate());
                    extras.putBoolean("isStrik", fragment.isStrik());
                    extras.putParcelableArrayList("moveList", fragment.getMoveList());
                    extras.putBoolean("isFulash", fragment.isFulash());
                    extras.putParcelableArrayList("folderList", fragment.getFolderList());
                    Intent intent = new Intent();
                    intent.putExtra(ARGS_KEY, extras);
                    setResult(RESULT_OK, intent);
                }
            } else {
                return;
            }

        } else {
            // With no fragment, super.onBackPressed runs and finish() below is still called.
            super.onBackPressed();
        }
        finish();
    }
}
