/*
 * Keeps reminders and their alarm configs as two JSON arrays in a private SharedPreferences file,
 * behind a process-wide singleton. Each read parses the whole array with Gson, and each change
 * rewrites it, so every method works on a fresh copy that is not tied to the caller's objects. The
 * synchronized methods serialise these read-modify-write steps on the one instance. Writes use
 * apply, which writes to disk later but is visible in memory at once.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.fanzhou.common.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的签到提醒及其闹钟配置
 */
public class RemindRepository {

    private static RemindRepository instance;
    private final SharedPreferences preferences;

    private RemindRepository(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("wifi_remind", Context.MODE_PRIVATE);
    }

    public static synchronized RemindRepository getInstance(Context context) {
        if (instance == null) {
            instance = new RemindRepository(context);
        }
        return instance;
    }

    /**
     * A missing key defaults to an empty JSON array, and a null result from Gson also becomes a
     * new empty list, so callers can add to the result without a check.
     */
    private <T> List<T> read(String key, TypeToken<List<T>> type) {
        List<T> list = JsonHelper.getGson().fromJson(preferences.getString(key, "[]"), type.getType());
        return list == null ? new ArrayList<T>() : list;
    }

    private void write(String key, Object list) {
        preferences.edit().putString(key, JsonHelper.getGson().toJson(list)).apply();
    }

    private List<RemindInfo> reminds() {
        // The anonymous subclass keeps the element type at runtime, so Gson builds RemindInfo
        // objects.
        return read("reminds", new TypeToken<List<RemindInfo>>() {});
    }

    private List<RemindConfig> configs() {
        return read("configs", new TypeToken<List<RemindConfig>>() {});
    }

    /**
     * Returns the first reminder with that id, or null. The object is freshly parsed, so changes
     * to it are stored only through updateRemindInfo.
     */
    public synchronized RemindInfo getRemindInfo(long remindId) {
        for (RemindInfo info : reminds()) {
            if (info.getRemindId() == remindId) {
                return info;
            }
        }
        return null;
    }

    /**
     * 当前用户的提醒
     */
    public synchronized List<RemindInfo> getRemindInfoList(String puid) {
        List<RemindInfo> result = new ArrayList<>();
        for (RemindInfo info : reminds()) {
            // A null puid returns every reminder. Otherwise only exact matches are returned, which
            // leaves out reminders whose puid is null.
            if (puid == null || puid.equals(info.getPuid())) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized long saveRemindInfo(RemindInfo remindInfo) {
        // Ids come from a separate counter that starts at 1. Deleting a reminder does not lower
        // the counter, so ids are not handed out again.
        long id = preferences.getLong("nextId", 1);
        preferences.edit().putLong("nextId", id + 1).apply();
        // The caller's object gets the id as well as the stored copy.
        remindInfo.setRemindId(id);
        List<RemindInfo> list = reminds();
        list.add(remindInfo);
        write("reminds", list);
        return id;
    }

    public synchronized void updateRemindInfo(RemindInfo remindInfo) {
        List<RemindInfo> list = reminds();
        for (int i = 0; i < list.size(); i++) {
            // Replaces every entry with the same id. If none matches, nothing is added, but the
            // list is still rewritten.
            if (list.get(i).getRemindId() == remindInfo.getRemindId()) {
                list.set(i, remindInfo);
            }
        }
        write("reminds", list);
    }

    /**
     * Same as updateRemindInfo; it takes the lock through that call.
     */
    public void updateRemind(RemindInfo remindInfo) {
        updateRemindInfo(remindInfo);
    }

    public synchronized void deleteRemind(long remindId) {
        List<RemindInfo> list = reminds();
        // Walks backwards so that removing an index does not skip the entry after it.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getRemindId() == remindId) {
                list.remove(i);
            }
        }
        write("reminds", list);
    }

    public synchronized void saveConfig(RemindConfig config) {
        List<RemindConfig> list = configs();
        // Appends even if a config with the same bindRemindId exists. updateConfig then replaces
        // each such entry, and deleteRemindRecord removes them all.
        list.add(config);
        write("configs", list);
    }

    public synchronized void updateConfig(RemindConfig config) {
        List<RemindConfig> list = configs();
        for (int i = 0; i < list.size(); i++) {
            // Matches on bindRemindId, not on id.
            if (list.get(i).getBindRemindId() == config.getBindRemindId()) {
                list.set(i, config);
            }
        }
        write("configs", list);
    }

    /**
     * 删除提醒的闹钟配置
     */
    public synchronized void deleteRemindRecord(long remindId) {
        List<RemindConfig> list = configs();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getBindRemindId() == remindId) {
                list.remove(i);
            }
        }
        write("configs", list);
    }
}
