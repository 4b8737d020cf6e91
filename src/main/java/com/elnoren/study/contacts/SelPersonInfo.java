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
    public ArrayListObj<ContactsDepartmentInfo> list_dept = new ArrayListObj<>();
    public ArrayListObj<com.elnoren.mobile.group.Group> list_group = new ArrayListObj<>();
    public ArrayListObj<com.elnoren.mobile.chat.bean.AttChatGroup> list_chat_group = new ArrayListObj<>();
    public ArrayListObj<com.elnoren.fanya.common.model.Clazz> list_clazz = new ArrayListObj<>();
    // Kept out of JSON (its items hold Parcelables); a copy read back from JSON rebuilds it from the lists.
    private transient SelDataInfo selDataInfo = new SelDataInfo();

    public SelPersonInfo() {
    }

    protected SelPersonInfo(Parcel in) {
        in.readList(list_person, getClass().getClassLoader());
        in.readList(list_dept, getClass().getClassLoader());
        in.readList(list_group, getClass().getClassLoader());
        in.readList(list_chat_group, getClass().getClassLoader());
        in.readList(list_clazz, getClass().getClassLoader());
        updateData(true);
    }

    public SelDataInfo getSelDataInfo() {
        if (selDataInfo.size() != getSize()) {
            updateData(true);
        }
        return selDataInfo;
    }

    /** Adds a person, department, group, chat group or class to its list, in the order chosen. */
    @SuppressWarnings("unchecked")
    public void addItem(Object item) {
        ArrayList list = listOf(item);
        if (list != null) {
            list.add(item);
            updateData(true);
        }
    }

    public void removeItem(Object item) {
        ArrayList list = listOf(item);
        if (list != null && list.remove(item)) {
            updateData(true);
        }
    }

    /** Each person of the list, given the type. */
    public void addPersonList(ArrayList persons, int type) {
        for (Object person : persons) {
            ((ContactPersonInfo) person).setType(type);
            addItem(person);
        }
    }

    /** The departments picked in place of those before (from the organisation's list or the user's own). */
    public void setDepartmentInfoList(ArrayList<ContactsDepartmentInfo> depts, boolean fromOrganization) {
        list_dept.clear();
        list_dept.addAll(depts);
        updateData(true);
    }

    public ArrayList<ContactPersonInfo> getList_person_all() {
        return list_person;
    }

    private ArrayList listOf(Object item) {
        if (item instanceof ContactPersonInfo) {
            return list_person;
        } else if (item instanceof ContactsDepartmentInfo) {
            return list_dept;
        } else if (item instanceof com.elnoren.mobile.group.Group) {
            return list_group;
        } else if (item instanceof com.elnoren.mobile.chat.bean.AttChatGroup) {
            return list_chat_group;
        } else if (item instanceof com.elnoren.fanya.common.model.Clazz) {
            return list_clazz;
        }
        return null;
    }

    /**
     * Brings the chosen order in line with the lists: entries no longer in them leave, new ones
     * join at the end (all of them, in list order, when rebuild is set and the order is empty).
     */
    public void updateData(boolean rebuild) {
        List<Object> all = new ArrayList<>();
        all.addAll(list_person);
        all.addAll(list_group);
        all.addAll(list_dept);
        all.addAll(list_chat_group);
        all.addAll(list_clazz);
        selDataInfo.retain(all);
        for (Object item : all) {
            if (!selDataInfo.contains(item)) {
                com.elnoren.mobile.notify.bean.SelReceiverInfo info = new com.elnoren.mobile.notify.bean.SelReceiverInfo();
                ArrayList list = listOf(item);
                info.setType(list == list_person ? 1 : list == list_group ? 2 : list == list_dept ? 3 : list == list_chat_group ? 4 : 5);
                info.setObj((Parcelable) item);
                selDataInfo.addItem(info);
            }
        }
    }

    public void clear() {
        list_person.clear();
        list_dept.clear();
        list_group.clear();
        list_chat_group.clear();
        list_clazz.clear();
        selDataInfo.clear();
    }

    public int getSize() {
        return list_person.size() + list_dept.size() + list_group.size() + list_chat_group.size() + list_clazz.size();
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
        updateData(true);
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
        dest.writeList(list_chat_group);
        dest.writeList(list_clazz);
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
