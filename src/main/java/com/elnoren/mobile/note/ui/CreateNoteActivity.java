/*
 * Hosts one note editor fragment in R.id.fl_container once WRITE_EXTERNAL_STORAGE is granted, and
 * shows a toast and finishes when it is refused. Intent extras choose between EditorNoteFragment
 * and NoteEditFragment, and a note given only by id is loaded through NoteDao. Back presses go to
 * every fragment that implements BackHandleFragment and says it can go back.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Window;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BackHandleFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Iterator;
import java.util.List;

import io.reactivex.functions.Consumer;

public class CreateNoteActivity extends BaseActivity {
    private EditorNoteFragment richEditorFragment;
    private NoteEditFragment editorFragment;
    private NoteDao noteManager;
    private String noteId = "";
    private Note note;
    /**
     * From the "useNewEditor" extra, default false; it picks the editor whenever the note has no
     * editor id.
     */
    private boolean useNewEditor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        setContentView(R.layout.activity_fragment_container);
        // Swipe-back is turned off, so back handling runs only through onBackPressed.
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        RxPermissions rxPermissions = new RxPermissions(CreateNoteActivity.this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Adding a fragment only when the container is empty keeps a recreated
                            // activity from stacking a second editor over the restored one.
                            if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                                showEditorFragment();
                            }
                        } else {
                            ToastUtil.showToast(CreateNoteActivity.this, R.string.public_permission_external_storage_failed);
                            finish();
                        }
                    }
                });
    }

    /**
     * Requires the launching intent to carry extras. A parcelled "note" wins over "noteId". Either
     * way, a note with a non-empty editor id gets EditorNoteFragment; otherwise useNewEditor
     * decides. EditorNoteFragment gets the intent extras with the note added as "noteData", which
     * is null when no note was passed or NoteDao returns none. NoteEditFragment gets the plain
     * extras.
     */
    private void showEditorFragment() {
        Bundle bundle = getIntent().getExtras();
        noteManager = NoteDao.getInstance(this);
        noteId = bundle.getString("noteId");
        note = bundle.getParcelable("note");
        useNewEditor = bundle.getBoolean("useNewEditor", false);
        if (note != null) {
            if (!TextUtils.isEmpty(note.getEditorId())) {
                richEditorFragment = new EditorNoteFragment();
                Bundle argument = getIntent().getExtras();
                argument.putParcelable("noteData", note);
                richEditorFragment.setArguments(argument);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, richEditorFragment).commit();
            } else {
                if (useNewEditor) {
                    richEditorFragment = new EditorNoteFragment();
                    Bundle argument = getIntent().getExtras();
                    argument.putParcelable("noteData", note);
                    richEditorFragment.setArguments(argument);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, richEditorFragment).commit();
                } else {
                    editorFragment = new NoteEditFragment();
                    editorFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commit();
                }
            }
        } else if (!TextUtils.isEmpty(noteId)) {
            note = noteManager.getNote(noteId);
            if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
                richEditorFragment = new EditorNoteFragment();
                Bundle argument = getIntent().getExtras();
                argument.putParcelable("noteData", note);
                richEditorFragment.setArguments(argument);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, richEditorFragment).commit();
            } else {
                if (useNewEditor) {
                    richEditorFragment = new EditorNoteFragment();
                    Bundle argument = getIntent().getExtras();
                    argument.putParcelable("noteData", note);
                    richEditorFragment.setArguments(argument);
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, richEditorFragment).commit();
                } else {
                    editorFragment = new NoteEditFragment();
                    editorFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commit();
                }
            }
        } else {
            if (useNewEditor) {
                richEditorFragment = new EditorNoteFragment();
                Bundle argument = getIntent().getExtras();
                argument.putParcelable("noteData", note);
                richEditorFragment.setArguments(argument);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, richEditorFragment).commit();
            } else {
                editorFragment = new NoteEditFragment();
                editorFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commit();
            }
        }
    }

    /**
     * Does not call super, so this method never closes the activity; each BackHandleFragment that
     * can go back handles the press, and when none can the press is ignored.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            Iterator<Fragment> iterator = fragments.iterator();
            while (iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if (fragment != null && fragment instanceof BackHandleFragment) {
                    BackHandleFragment backHandleFragment = (BackHandleFragment) fragment;
                    if (backHandleFragment.canGoBack()) {
                        backHandleFragment.onBackPressed();
                    }
                }
            }
        }
    }

}
