/*
 * Reads the people picked in a chat picker from its result extras, as the parcelable list stored
 * under "selectedItems".
 */
package com.elnoren.mobile.chat.manager;

import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Reads the people a chat picker returned.
 */
public class ChatSelectionParser {

    public static ArrayList<ContactPersonInfo> parseSelectedPersons(Bundle extras) {
        // Null extras give null, not an empty list, so callers must check the result before using
        // it.
        return extras == null ? null : extras.<ContactPersonInfo>getParcelableArrayList("selectedItems");
    }
}
