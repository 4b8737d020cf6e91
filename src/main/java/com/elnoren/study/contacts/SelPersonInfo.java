package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the person picker has selected: persons (each with the type of the list it came from),
 * departments and groups.
 */
public class SelPersonInfo implements Parcelable {

    public static class ArrayListObj<T> extends ArrayList<T> {
    }

    public ArrayListObj<ContactPersonInfo> list_person = new ArrayListObj<ContactPersonInfo>();
    public ArrayListObj list_dept = new ArrayListObj();
    public ArrayListObj list_group = new ArrayListObj();
    public ArrayListObj list_chat_group = new ArrayListObj();
    public ArrayListObj list_clazz = new ArrayListObj();
    private SelDataInfo selDataInfo = new SelDataInfo();

    public SelPersonInfo() {
    }

    protected SelPersonInfo(Parcel in) {
        in.readList(list_person, getClass().getClassLoader());
        in.readList(list_dept, getClass().getClassLoader());
        in.readList(list_group, getClass().getClassLoader());
    }

    public SelDataInfo getSelDataInfo() {
        return selDataInfo;
    }

    public void addItem(ContactPersonInfo person) {
        list_person.add(person);
    }

    public void removeItem(Object item) {
        if (!list_person.remove(item) && !list_dept.remove(item)) {
            list_group.remove(item);
        }
    }

    public void clear() {
        list_person.clear();
        list_dept.clear();
        list_group.clear();
    }

    public int getSize() {
        return list_person.size() + list_dept.size() + list_group.size();
    }

    /**
     * The persons of the given types.
     */
    public ArrayList<ContactPersonInfo> getPersonList(Integer... types) {
        List<Integer> wanted = Arrays.asList(types);
        ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        for (ContactPersonInfo person : list_person) {
            if (wanted.contains(person.getType())) {
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * Puts these persons in place of those of the type, each given that type.
     */
    public void setPersonList(List<ContactPersonInfo> persons, int type) {
        list_person.removeAll(getPersonList(type));
        for (ContactPersonInfo person : persons) {
            person.setType(type);
            list_person.add(person);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list_person);
        dest.writeList(list_dept);
        dest.writeList(list_group);
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };

    /**
     * The departments picked; a copy when asked.
     */
    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean copy) {
        ArrayList<ContactsDepartmentInfo> depts = new ArrayList<>();
        for (Object item : list_dept) {
            if (item instanceof ContactsDepartmentInfo) {
                depts.add((ContactsDepartmentInfo) item);
            }
        }
        return depts;
    }
}
