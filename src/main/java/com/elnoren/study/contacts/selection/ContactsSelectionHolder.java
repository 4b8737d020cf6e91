package com.elnoren.study.contacts.selection;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * The persons a picker chose last, for the screen that opened it.
 */
public class ContactsSelectionHolder {

    private static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();

    public static void setSelectedPersons(ArrayList<ContactPersonInfo> persons) {
        selectedPersons = persons;
    }

    /**
     * A copy of them; with clear the holder is emptied.
     */
    public static ArrayList<ContactPersonInfo> getSelectedPersons(boolean clear) {
        ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>(selectedPersons);
        if (clear) {
            selectedPersons = new ArrayList<ContactPersonInfo>();
        }
        return persons;
    }

    /**
     * Holds at most max of the people.
     */
    public static void putPersons(java.util.List<ContactPersonInfo> persons, int max) {
        setSelectedPersons(persons == null ? new ArrayList<ContactPersonInfo>()
                : new ArrayList<>(persons.size() <= max ? persons : persons.subList(0, max)));
    }
}
