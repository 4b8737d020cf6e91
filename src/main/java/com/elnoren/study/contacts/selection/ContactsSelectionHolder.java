package com.elnoren.study.contacts.selection;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a selection of people from one screen to the next, where it would be too large for an
 * intent.
 */
public class ContactsSelectionHolder {

    private static ArrayList<ContactPersonInfo> selectedPersons;

    public static synchronized void setSelectedPersons(List<ContactPersonInfo> persons) {
        selectedPersons = persons == null ? null : new ArrayList<>(persons);
    }

    /**
     * At most max of the people are kept.
     */
    public static synchronized void putPersons(List<ContactPersonInfo> persons, int max) {
        setSelectedPersons(persons == null || persons.size() <= max ? persons : persons.subList(0, max));
    }

    /**
     * The selection held; it is let go when clear is true.
     */
    public static synchronized ArrayList<ContactPersonInfo> getSelectedPersons(boolean clear) {
        ArrayList<ContactPersonInfo> persons = selectedPersons;
        if (clear) {
            selectedPersons = null;
        }
        return persons;
    }
}
