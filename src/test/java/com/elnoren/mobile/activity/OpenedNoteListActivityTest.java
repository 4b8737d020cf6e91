/*
 * Starts the opened-notes list with a comma-separated noteCids extra and checks that it shows one
 * row for each id, labelled with that id.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenedNoteListActivityTest {

    @Test
    public void theOpenedNotesListShowsTheGivenNotes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenedNoteListActivity.class)
                .putExtra("noteCids", "n1,n2");
        OpenedNoteListActivity activity = Robolectric.buildActivity(OpenedNoteListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_notes);
        assertEquals(2, list.getAdapter().getCount());
        // Row order follows the extra: index 1 is n2, shown as 笔记 n2.
        assertEquals("笔记 n2", list.getAdapter().getItem(1));
    }
}
