/*
 * Lists the current account's classes through the base search fragment's loadList. On a tap it
 * returns the classes passed in under "selectedClazzItems" plus the tapped one, unless a class
 * with the same id is already there.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes of the user's courses; a tapped one is added to "selectedClazzItems" and returned.
 */
public class SelCourseistFragment extends BaseSearchFragment {

    @Override
    protected List<Clazz> loadItems() throws Exception {
        // The list URL is keyed by the current account's puid.
        return loadList(FanyaApiUrls.getMyClazzListUrl(AccountManager.getInstance().getAccount().getPuid()), Clazz.class);
    }

    @Override
    public String getResultKey() {
        return "selectedClazzItems";
    }

    @Override
    protected void onItemPicked(Parcelable item) {
        ArrayList<Parcelable> selected = new ArrayList<Parcelable>();
        // The passed value is used only when it is a List; otherwise selection starts empty.
        Object given = args().get(getResultKey());
        if (given instanceof List) {
            selected.addAll((List<Parcelable>) given);
        }
        for (Parcelable p : selected) {
            // Classes match by id. A given class with a null id never matches, so a tapped class
            // whose id is null is always appended.
            if (((Clazz) p).getId() != null && ((Clazz) p).getId().equals(((Clazz) item).getId())) {
                // A duplicate is dropped, but the unchanged list is still returned.
                item = null;
                break;
            }
        }
        if (item != null) {
            selected.add(item);
        }
        getActivity().setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(getResultKey(), selected));
        getActivity().finish();
    }
}
