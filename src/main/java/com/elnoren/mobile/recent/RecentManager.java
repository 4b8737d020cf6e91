/*
 * Each owner's list is stored as a Gson JSON array in the "recent" preferences file under the key
 * "recent_" plus the owner. add reads, edits and writes back one owner's list, and remove rewrites
 * every key in the file. Both methods synchronize on the singleton, so their read-edit-write
 * cycles do not interleave within the process. Writes go through apply.
 */
package com.elnoren.mobile.recent;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.resource.Resource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The resources a user opened lately, newest first, kept per owner in the app's settings.
 */
public class RecentManager {

    /**
     * After each add the list is cut from its end down to this many, dropping the oldest.
     */
    private static final int MAX = 50;
    private static final RecentManager instance = new RecentManager();
    private final Gson gson = new Gson();

    public static RecentManager getInstance() {
        return instance;
    }

    /**
     * Drops the entry of that catalogue and key from every owner's list.
     */
    public synchronized void remove(String cataid, String key) {
        // Uses the application's context rather than one passed in, but the same "recent" file
        // that add writes.
        SharedPreferences prefs = com.elnoren.library.app.AppActivityManager.getInstance().getApplication().getSharedPreferences("recent", Context.MODE_PRIVATE);
        // Every key in the file is read as a list of resources, and each one is written back even
        // when nothing matched.
        for (String name : prefs.getAll().keySet()) {
            List<Resource> list = gson.fromJson(prefs.getString(name, "[]"), new TypeToken<List<Resource>>() {
            }.getType());
            for (Iterator<Resource> it = list.iterator(); it.hasNext(); ) {
                Resource r = it.next();
                // cataid and key must not be null here; entries whose own fields are null simply
                // never match.
                if (cataid.equals(r.getCataid()) && key.equals(r.getKey())) {
                    it.remove();
                }
            }
            prefs.edit().putString(name, gson.toJson(list)).apply();
        }
    }

    /**
     * Puts the resource first; an older entry with the same key is dropped.
     */
    public synchronized void add(Context context, Resource resource) {
        SharedPreferences prefs = context.getSharedPreferences("recent", Context.MODE_PRIVATE);
        String name = "recent_" + resource.getOwner();
        List<Resource> list = gson.fromJson(prefs.getString(name, "[]"), new TypeToken<List<Resource>>() {
        }.getType());
        // Guards against a stored value that parses to null, so the code below always has a list.
        if (list == null) {
            list = new ArrayList<>();
        }
        for (Iterator<Resource> it = list.iterator(); it.hasNext(); ) {
            Resource r = it.next();
            // Matching is by key alone; entries with a null key are never dropped.
            if (r.getKey() != null && r.getKey().equals(resource.getKey())) {
                it.remove();
            }
        }
        // Example: a full list of 50 with a new key grows to 51 and loses its last entry;
        // re-adding a key already present moves it to the front with no growth.
        list.add(0, resource);
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs.edit().putString(name, gson.toJson(list)).apply();
    }
}
