/*
 * Holds one process-wide instance with a list of folder change listeners that screens add and
 * remove. Each notification goes to every listener in the order they were added. startMoveFolder
 * is static and needs no instance.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic folder being browsed, and the screens that want to hear of folder changes.
 */
public class FolderManager {

    public interface FolderChangeListener {
        void onFolderDeleted(TopicFolder folder);

        void onFolderMoved(TopicFolder target, TopicFolder oldLocation, TopicFolder newLocation);
    }

    private static final FolderManager INSTANCE = new FolderManager();
    /**
     * A plain list: a listener added twice is called twice, and each remove drops only its first
     * entry.
     */
    private final List<FolderChangeListener> listeners = new ArrayList<>();
    private TopicFolder currentFolder;

    public static FolderManager getInstance() {
        return INSTANCE;
    }

    public TopicFolder getCurrentFolder() {
        return currentFolder;
    }

    public void addFolderChangeListener(FolderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeFolderChangeListener(FolderChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyFolderDeleted(TopicFolder folder) {
        // Iterates over a copy, so a listener can add or remove listeners during the call without
        // a ConcurrentModificationException.
        for (FolderChangeListener listener : new ArrayList<>(listeners)) {
            listener.onFolderDeleted(folder);
        }
    }

    /**
     * The folder's content changed in place.
     */
    public void notifyFolderChanged(TopicFolder folder) {
        for (FolderChangeListener listener : new ArrayList<>(listeners)) {
            // A change in place is sent as a move whose target, old and new location are the same
            // folder, which is how a listener can tell it from a real move.
            listener.onFolderMoved(folder, folder, folder);
        }
    }

    /**
     * Opens the group's folder list to pick where the folders go; the pick comes back as
     * "selectFolder".
     */
    public static void startMoveFolder(Activity activity, TopicFolder folder, Group group, ArrayList<TopicFolder> folders,
                                       CourseGroupClassItem classItem, int requestCode) {
        Intent intent = new Intent(activity, TopicFolderListActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        // The presence of this extra is what makes the folder list return a tapped folder as a
        // result.
        intent.putParcelableArrayListExtra("moveFolders", folders);
        intent.putExtra("courseGroupClassInfo", classItem);
        activity.startActivityForResult(intent, requestCode);
    }
}
