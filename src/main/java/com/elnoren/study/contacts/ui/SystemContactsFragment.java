package com.elnoren.study.contacts.ui;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people from the phone's contacts.
 */
public class SystemContactsFragment extends PersonPickFragment {

    @Override
    protected List<ContactPersonInfo> readPersons(String keyword) {
        List<ContactPersonInfo> persons = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return persons;
        }
        try {
            while (cursor.moveToNext()) {
                ContactPersonInfo person = new ContactPersonInfo();
                person.setName(cursor.getString(0));
                person.setPhone(cursor.getString(1));
                persons.add(person);
            }
        } finally {
            cursor.close();
        }
        return persons;
    }
}
