/*
 * Moves the resources passed in "selectResourceList" into a folder of the course given by
 * "courseId". onCreate loads the course's data list and shows only its folders, and tapping one
 * posts the joined data ids and that folder's id to the move URL. Both requests go through run,
 * whose listView argument tells them apart. With a list it fills folder rows; without one it
 * checks the server's "result" and closes with RESULT_OK when it is 1.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the chosen data ("selectResourceList") of a course into a folder picked from the course's
 * top folders; OK when the server takes it.
 */
public class MoveCourseDataActivity extends BaseActivity {

    /**
     * Folder data ids in row order, so the tapped position i picks folderIds.get(i).
     */
    private final List<String> folderIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String courseId = getIntent().getStringExtra("courseId");
        final ArrayList<Resource> selected = getIntent().getParcelableArrayListExtra("selectResourceList");
        final ListView listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Joins the selected data ids with commas, adding the separator before every id
                // but the first: ids 11, 12 and 13 give "11,12,13".
                StringBuilder ids = new StringBuilder();
                for (Resource resource : selected) {
                    ids.append(ids.length() == 0 ? "" : ",").append(resource.getDataId());
                }
                final Map<String, String> form = new HashMap<>();
                form.put("courseId", courseId);
                form.put("dataIds", ids.toString());
                form.put("folderId", folderIds.get(position));
                // A null listView marks this as the move request, so run reports the result
                // instead of filling the list.
                run(FanyaApiUrls.getMoveDataUrl(), form, null);
            }
        });
        // Loads the course's data list to show its folders; the search screen uses the same URL
        // builder with an encoded keyword as the third argument.
        run(FanyaApiUrls.getCourseDataListUrl(courseId, "", "", 1), null, listView);
    }

    /**
     * A non-null listView means a folder-list load; null means a move, whose outcome is taken from
     * "result".
     */
    private void run(final String url, final Map<String, String> form, final ListView listView) {
        new Thread() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<>();
                int result = 0;
                try {
                    JSONObject json = new JSONObject(DataLoader.load(url, form));
                    result = json.optInt("result");
                    JSONArray list = json.optJSONArray("data");
                    // Rows are gathered only for a list load; entries whose isFolder is not 1 are
                    // left out.
                    for (int i = 0; listView != null && list != null && i < list.length(); i++) {
                        if (list.getJSONObject(i).optInt("isFolder") == 1) {
                            // Added in step with names, so the row at a position and its folder id
                            // match.
                            folderIds.add(list.getJSONObject(i).optString("dataId"));
                            names.add(list.getJSONObject(i).optString("content"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a move answered with result 1 closes the screen; any other result or a
                // thrown exception leaves result at 0 and the screen open.
                final boolean moved = listView == null && result == 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setAdapter(new ArrayAdapter<>(MoveCourseDataActivity.this,
                                    android.R.layout.simple_list_item_1, names));
                        } else if (moved) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
