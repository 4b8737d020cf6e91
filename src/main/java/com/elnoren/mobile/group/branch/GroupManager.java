package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups and group folders, loaded from the backend and shared by the group screens.
 */
public class GroupManager {

    public enum LoadMode {
        NORMAL, REFRESH
    }

    public interface GroupsListener {
        void onGroupsChanged(List<Group> groups);
    }

    private static GroupManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Group> groups = new ArrayList<>();
    private final List<GroupsListener> listeners = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    public List<Group> getGroups() {
        return new ArrayList<>(groups);
    }

    public void addListener(GroupsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GroupsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the groups unless they are loaded or loading.
     */
    public void ensureLoaded(Context context) {
        if (!loaded && !loading) {
            load(context, LoadMode.NORMAL);
        }
    }

    public void load(Context context, LoadMode mode) {
        loading = true;
        final String url = ApiUrls.GROUP_URL + "apis/group/getMyGroups?puid=" + AccountManager.getInstance().getAccount().getPuid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupList found;
                try {
                    found = new Gson().fromJson(DataLoader.load(url, null), GroupList.class);
                } catch (Exception e) {
                    found = null;
                }
                final GroupList list = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (list == null || list.result != 1) {
                            return;
                        }
                        loaded = true;
                        groups.clear();
                        if (list.list != null) {
                            groups.addAll(list.list);
                        }
                        for (GroupsListener listener : new ArrayList<>(listeners)) {
                            listener.onGroupsChanged(getGroups());
                        }
                    }
                });
            }
        }).start();
    }

    private static class GroupList {
        int result;
        List<Group> list;
    }
}
