/*
 * Reads the device's phone entries through the contacts provider, sorted by display name. Each
 * entry becomes a person with uid "-1", that name and number, and type 2. A contact with several
 * numbers yields one person per number.
 */
package com.elnoren.study.contacts.ui;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers in the device's contacts, each as a person of type 2 (phone).
 */
public class SystemContactsFragment extends BaseSearchFragment {

    @Override
    protected List<ContactPersonInfo> loadItems() {
        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // The query can return null; then the list is empty.
        if (cursor == null) {
            return persons;
        }
        try {
            while (cursor.moveToNext()) {
                ContactPersonInfo person = new ContactPersonInfo();
                person.setUid("-1");
                person.setName(cursor.getString(0));
                person.setPhone(cursor.getString(1));
                person.setType(2);
                persons.add(person);
            }
        } finally {
            // Closed in finally, so the cursor is freed even if reading a row fails.
            cursor.close();
        }
        return persons;
    }
}
