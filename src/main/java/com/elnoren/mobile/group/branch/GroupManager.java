package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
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
    private Group currentGroup;
    private final List<Topic> topics = new ArrayList<>();

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /** The groups load again on the next ensureLoaded (they changed on the server). */
    public void requestRefresh() {
        loaded = false;
    }

    /** Whether the groups are loaded and no refresh was asked since; they may be none. */
    public boolean isLoaded() {
        return loaded;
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
                            for (GroupsListener listener : new ArrayList<>(listeners)) {
                                listener.onGroupsChanged(getGroups());
                            }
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

    /**
     * Asks the server for the group and the user's rights in it; the callback hears whether the
     * user may add to its data folders, or the reply's msg when the group could not be had.
     */
    public void checkDataFolderAuth(Group group, final CheckCallback callback) {
        callback.onStart();
        final String url = ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    result.setRawData(DataLoader.load(url, null));
                } catch (Exception e) {
                    result.setMessage(e.getMessage());
                }
                DataParser.parseObject(null, result, Group.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() != 1) {
                            callback.onError(result.getMessage());
                            return;
                        }
                        GroupAuth auth = ((Group) result.getData()).getGroupAuth();
                        callback.onResult(auth != null && auth.getAddDataFolder() == 1);
                    }
                });
            }
        }).start();
    }

    public interface CheckCallback {
        void onStart();

        void onResult(boolean allowed);

        void onError(String msg);
    }

    private static class GroupList {
        int result;
        List<Group> list;
    }

    /**
     * The group whose screens are open.
     */
    public synchronized Group getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Another group drops the topics of the previous one.
     */
    public synchronized void setCurrentGroup(Group group) {
        if (currentGroup == null || group == null || !StringUtils3.isEqual(group.getId(), currentGroup.getId())) {
            topics.clear();
        }
        currentGroup = group;
    }

    public synchronized List<Topic> getTopics() {
        return new ArrayList<>(topics);
    }

    public synchronized void setTopics(List<Topic> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
    }

    /**
     * The user leaves the group: its topics are let go.
     */
    public synchronized void clear() {
        currentGroup = null;
        topics.clear();
    }

    /** Drops the cached topics so the topic list loads them again. */
    public synchronized void refreshTopics() {
        topics.clear();
    }
}
