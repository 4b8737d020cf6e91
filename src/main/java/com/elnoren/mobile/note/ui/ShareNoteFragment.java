/*
 * Base list for items shared with the user, loaded from the URL getListUrl() returns, which
 * subclasses swap. search() keeps the typed keyword for the backend and hands the base class an
 * empty string, so the server does the filtering. loadItems sends puid, keyword and every argument
 * as query parameters and turns data.list into SharedItem objects holding only the title.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ActivityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notes shared with the user, by title. The backend is asked with the keyword and the screen's
 * arguments (dates in ms).
 */
public class ShareNoteFragment extends BaseSearchFragment {

    /**
     * Starts empty, so a load before any search sends an empty keyword.
     */
    private String keyword = "";

    protected String getListUrl() {
        return ApiUrls.getShareNotesUrl();
    }

    @Override
    public void search(String keywords) {
        keyword = keywords;
        // The base class gets an empty query, so it does no filtering of its own on the server's
        // list.
        super.search("");
    }

    @Override
    protected List<? extends Parcelable> loadItems() throws Exception {
        List<String> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        keys.add("puid");
        values.add(AccountManager.getInstance().getAccount().getPuid());
        keys.add("keyword");
        values.add(keyword);
        Bundle args = args();
        for (String key : args.keySet()) {
            Object value = args.get(key);
            keys.add(key);
            // Date arguments are sent as epoch milliseconds; for example keyword "abc" with a
            // startTime Date gives the keys puid, keyword, startTime with values puid, "abc" and
            // the time in ms.
            values.add(value instanceof Date ? ((Date) value).getTime() : value);
        }
        String url = getListUrl() + ActivityUtils.buildQuery(keys.toArray(new String[0]), values.toArray());
        JSONArray list = new JSONObject(DataLoader.load(url, null)).optJSONObject("data").optJSONArray("list");
        List<SharedItem> items = new ArrayList<>();
        // A reply without a list gives an empty result instead of an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new SharedItem(list.optJSONObject(i).optString("title")));
        }
        return items;
    }

    /**
     * One shared entry, shown by its title.
     */
    static class SharedItem implements Parcelable {
        final String title;

        SharedItem(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the title is written, matching createFromParcel, which reads that one string
            // back.
            dest.writeString(title);
        }

        public static final Creator<SharedItem> CREATOR = new Creator<SharedItem>() {
            @Override
            public SharedItem createFromParcel(Parcel source) {
                return new SharedItem(source.readString());
            }

            @Override
            public SharedItem[] newArray(int size) {
                return new SharedItem[size];
            }
        };
    }
}
