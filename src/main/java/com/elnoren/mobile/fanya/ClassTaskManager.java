/*
 * Lazily created, process-wide holder of a map from KEY_TASKS and KEY_GROUPS to lists of
 * ClassTaskItem, both starting empty. getTaskMap returns the live map, so callers edit the shared
 * lists in place. setTaskMap replaces the whole map, and nothing checks that the new map has
 * either key.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current class's task rows by kind, shared by the class task screens.
 */
public class ClassTaskManager {

    public static final int KEY_TASKS = 0;
    public static final int KEY_GROUPS = 1;

    private static ClassTaskManager instance;

    private Map<Integer, List<ClassTaskItem>> taskMap = new HashMap<>();
    private boolean needRefresh = true;

    private ClassTaskManager() {
        taskMap.put(KEY_TASKS, new ArrayList<ClassTaskItem>());
        taskMap.put(KEY_GROUPS, new ArrayList<ClassTaskItem>());
    }

    /**
     * Synchronized so only one instance is created. The context is not kept.
     */
    public static synchronized ClassTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClassTaskManager();
        }
        return instance;
    }

    public Map<Integer, List<ClassTaskItem>> getTaskMap() {
        return taskMap;
    }

    public void setTaskMap(Map<Integer, List<ClassTaskItem>> taskMap) {
        this.taskMap = taskMap;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
