package com.elnoren.study.contacts;

import java.util.ArrayList;

/**
 * What has been picked as receivers or members: people and departments.
 */
public class SelPersonInfo {

    /** The kind of people picked from the contacts. */
    public static final int TYPE_PERSON = 11;

    public ArrayList<ContactPersonInfo> list_person = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> list_department = new ArrayList<>();

    /**
     * The people of that kind (11, the contacts).
     */
    public ArrayList<ContactPersonInfo> getPersonList(int type) {
        return type == TYPE_PERSON ? new ArrayList<>(list_person) : new ArrayList<ContactPersonInfo>();
    }

    /**
     * The people of that kind become the list given.
     */
    public void setPersonList(ArrayList<ContactPersonInfo> persons, int type) {
        if (type == TYPE_PERSON) {
            list_person.clear();
            list_person.addAll(persons);
        }
    }

    /**
     * The departments picked; a copy when asked.
     */
    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean copy) {
        return copy ? new ArrayList<>(list_department) : list_department;
    }

    public int getSize() {
        return list_person.size() + list_department.size();
    }
}
