/*
 * Hosts a NoteFragment built from the launch extras and tells the caller what happened to the note
 * when the user backs out. The back press goes through finishWithResult, which lets the fragment
 * prepare first. It then returns either the fragment's own result intent or a bundle of deleted,
 * updated and strike flags.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.umeng.analytics.MobclickAgent;

public class ShowNoteActivity extends BaseActivity {
    private NoteFragment noteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        // replace rather than add, so whatever was in flContainer is swapped out for this
        // fragment.
        noteFragment = NoteFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().
                replace(R.id.flContainer, noteFragment).commit();
        // Records an "openNote" analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "openNote");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Every path ends in finish(). The default back handling runs only when no fragment exists.
     */
    private void finishWithResult() {
        if (noteFragment != null) {
            // Called before any result is read, so the fragment can settle its flags or result
            // intent first.
            noteFragment.prepareFinish();
            if (noteFragment.hasResultIntent()) {
                Intent intent = noteFragment.getResultIntent();
                setResult(RESULT_OK, intent);
            } else {
                // The flags are nested in a Bundle under the "args" extra rather than put on the
                // intent directly, so the caller must read getBundleExtra("args").
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDeleted", noteFragment.isDeleted());
                bundle.putBoolean("isUpdate", noteFragment.isUpdated());
                bundle.putBoolean("isStrik", noteFragment.isStrike());
                Intent intent = new Intent();
                intent.putExtra("args", bundle);
                setResult(RESULT_OK, intent);
            }
        } else {
            super.onBackPressed();
        }
        finish();
    }
}
