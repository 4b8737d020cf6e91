package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the signed-in user's contacts hold.
 */
public class ContactManager {

    private static ContactManager instance;
    private final java.util.Map<String, ContactPersonInfo> persons = new java.util.concurrent.ConcurrentHashMap<>();
    private Context context;

    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The organizations the user belongs to: the unit of the account, if any.
     */
    public int getOrganizationCount(boolean includeRoot) {
        return TextUtils.isEmpty(AccountManager.getInstance().getAccount().getFid()) ? 0 : 1;
    }

    /**
     * The contact with the uid among those known here (the signed-in user and those fetched by
     * ContactLoader); null for another.
     */
    public ContactPersonInfo getContactByUid(String uid) {
        Account account = AccountManager.getInstance().getAccount();
        if (uid != null && !uid.equals(account.getUid())) {
            return persons.get(uid);
        }
        if (uid == null) {
            return null;
        }
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        person.setName(account.getName());
        return person;
    }

    /** Keeps the remark of the person with the puid on the device ("contact_remarks"). */
    public void setRemark(String puid, String remark) {
        context.getSharedPreferences("contact_remarks", Context.MODE_PRIVATE).edit().putString(puid, remark).apply();
    }

    /** The remark kept for the person with the puid, "" when none. */
    public String getRemark(String puid) {
        return context.getSharedPreferences("contact_remarks", Context.MODE_PRIVATE).getString(puid, "");
    }

    public void savePerson(ContactPersonInfo person) {
        persons.put(person.getUid(), person);
    }

    /**
     * The known contacts whose name holds the keyword.
     */
    public List<ContactPersonInfo> searchPersons(String keyword) {
        List<ContactPersonInfo> found = new ArrayList<ContactPersonInfo>();
        ContactPersonInfo me = getContactByUid(AccountManager.getInstance().getAccount().getUid());
        if (me != null && me.getName() != null && me.getName().contains(keyword)) {
            found.add(me);
        }
        for (ContactPersonInfo person : persons.values()) {
            if (person.getName() != null && person.getName().contains(keyword)
                    && (me == null || !TextUtils.equals(person.getUid(), me.getUid()))) {
                found.add(person);
            }
        }
        return found;
    }
}
