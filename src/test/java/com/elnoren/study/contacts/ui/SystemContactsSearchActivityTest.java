/*
 * Tests a search over the device's contacts, served by a fake ContentProvider registered under the
 * contacts authority. The list is expected to narrow as the search text changes. A separate test
 * checks that the group search hides its bottom bar in list-group choice mode.
 */
package com.elnoren.study.contacts.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemContactsSearchActivityTest {

    /** The device's contacts for the test. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns the same two rows, whatever the selection and args. The
            // projection must have exactly two columns, or MatrixCursor.addRow rejects each row.
            // Because the selection is ignored, the narrowing that the test expects after typing
            // has to come from the activity filtering the rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"周八", "13800000001"});
            cursor.addRow(new Object[]{"吴九", "13800000002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theDevicesContactsAreSearchedByNameOrNumber() {
        // com.android.contacts is the platform contacts authority, so the activity's contact
        // queries reach this fake provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        SystemContactsSearchActivity activity = Robolectric.buildActivity(SystemContactsSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        // Loading is asynchronous. Both rows appear before any search text is entered.
        Wait.until(() -> list.getCount() == 2);
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("吴");
        Wait.until(() -> list.getCount() == 1);
        // The expected string shows that the item's toString gives the contact's name.
        assertEquals("吴九", list.getItemAtPosition(0).toString());
        search.setText("郑");
        // A character that matches neither name nor number should empty the list.
        Wait.until(() -> list.getCount() == 0);
    }

    @Test
    public void theGroupSearchHidesItsBottomBarForAListGroupPick() {
        ContactsTestAccount.signIn("3006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelGroupSearchActivity.class)
                .putExtra("choiceModel", true).putExtra("selectedListGroup", true);
        SelGroupSearchActivity activity = Robolectric.buildActivity(SelGroupSearchActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }
}
