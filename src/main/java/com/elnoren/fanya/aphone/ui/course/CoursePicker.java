/*
 * pick loads the first page of the course's data list on a new thread and keeps entries whose
 * isFolder is 1 as folder Resources. On the UI thread it then shows a dialog titled with the
 * course name, listing the course top first and then those folders. Choosing a row hands its
 * Resource to the callback. A failed load or parse still shows the dialog with the entries read
 * before the failure.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks where in a course's data a forward goes: its top (folder id -1) or one of its top folders.
 */
public class CoursePicker {

    public static void pick(final Activity activity, final String courseId, final String courseName, final CoursePickerCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final List<Resource> folders = new ArrayList<>();
                // The top entry is always first, so the dialog has at least one row even when
                // nothing loads.
                folders.add(folder(-1, courseName));
                try {
                    JSONArray list = new JSONObject(DataLoader.load(FanyaApiUrls.getCourseDataListUrl(courseId, "", "", 1), null)).optJSONArray("data");
                    // A reply with no "data" array gives null and skips the loop.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        if (list.getJSONObject(i).optInt("isFolder") == 1) {
                            // A missing dataId reads as 0 and a missing content as an empty name.
                            folders.add(folder(list.getJSONObject(i).optLong("dataId"), list.getJSONObject(i).optString("content")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog must be built on the UI thread, so the results are handed over here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] names = new String[folders.size()];
                        for (int i = 0; i < names.length; i++) {
                            // Every entry comes from folder(), so the cast to FolderInfo holds.
                            names[i] = ((FolderInfo) folders.get(i).getContents()).getFolderName();
                        }
                        new AlertDialog.Builder(activity)
                                .setTitle(courseName)
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which indexes folders in the same order the names were
                                        // built.
                                        callback.onResourceSelected(folders.get(which));
                                    }
                                })
                                .show();
                    }
                });
            }
        }.start();
    }

    /**
     * Wraps a FolderInfo holding the id and name in a Resource, the shape the callback receives.
     */
    private static Resource folder(long cfid, String name) {
        FolderInfo info = new FolderInfo();
        info.setCfid(cfid);
        info.setFolderName(name);
        Resource resource = new Resource();
        resource.setContents(info);
        return resource;
    }

    public interface CoursePickerCallback {
        void onResourceSelected(Resource resource);
    }
}
