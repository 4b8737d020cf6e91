/*
 * Checks CreateNoteActivity and ShowNoteActivity against notes stored through NoteTestAccount. The
 * intent decides the editor: a noteId opens NoteEditFragment and useNewEditor opens
 * EditorNoteFragment. Storage permission is granted only where a test needs it; without it the
 * screen is expected to toast and close before adding any fragment.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteTestAccount;
import com.elnoren.mobile.note.dao.NoteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("note.example");
        Backend.reset();
        NoteTestAccount.signIn("1001");
    }

    /**
     * setClass fills in the component, so callers pass only the extras.
     */
    private CreateNoteActivity open(Intent intent) {
        return Robolectric.buildActivity(CreateNoteActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CreateNoteActivity.class)).setup().get();
    }

    @Test
    public void aNoteIsWrittenInTheChosenEditorAndKeptOnBack() {
        // Granted before opening; the second half of this test also needs it for the new editor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NoteTestAccount.storeNote("11111111-2222-3333-4444-555555555555", 0, "旧的");
        CreateNoteActivity activity = open(new Intent().putExtra("noteId", "11111111-2222-3333-4444-555555555555"));
        assertEquals(NoteEditFragment.class, activity.getSupportFragmentManager().getFragments().get(0).getClass());
        assertEquals("旧的", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_content)).setText("新的");
        // Back saves the edited text under the same cid and returns RESULT_OK; the upload of the
        // saved note may arrive later, so it is polled.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Note saved = NoteDao.getInstance(activity).getNote("11111111-2222-3333-4444-555555555555");
        assertEquals("新的", saved.getContent());
        Wait.until(() -> !Backend.requests("/apis/note/upload").isEmpty());

        CreateNoteActivity rich = open(new Intent().putExtra("useNewEditor", true));
        assertEquals(EditorNoteFragment.class, rich.getSupportFragmentManager().getFragments().get(0).getClass());
    }

    @Test
    public void withoutStorageTheScreenSaysSoAndCloses() {
        // Without the grant, the new editor is refused: the failure toast shows, the activity
        // finishes and no fragment is added.
        CreateNoteActivity activity = open(new Intent().putExtra("useNewEditor", true));
        assertEquals(activity.getString(R.string.public_permission_external_storage_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void anOpenedNoteShowsItsTextAndBackHandsBackItsFlags() {
        // Stored with the helper's fixed title 标题, which the title view must show.
        NoteTestAccount.storeNote("n1", 1, "内容");
        ShowNoteActivity activity = Robolectric.buildActivity(ShowNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", "n1")).setup().get();
        assertEquals("标题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("内容", ((TextView) activity.findViewById(R.id.tv_note)).getText().toString());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Viewing alone returns args with isDeleted false; the delete path is covered in
        // ShowNoteActivityTest.
        assertFalse(shadowOf(activity).getResultIntent().getBundleExtra("args").getBoolean("isDeleted"));
    }
}
