/*
 * newInstance packs the course id and name, the folder id and mappingCourse into the arguments.
 * onActivityCreated adds a batch-edit header button and calls load. load builds the list URL from
 * those arguments, fetches and parses it on a new thread, and posts the content strings back
 * through a main-looper handler that replaces the list adapter. FolderChildListFragment calls the
 * same load to refresh.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a course folder (the course's top folder when none is given), first page; its
 * batch edit button opens the batch editing of that folder.
 */
public class FolderFragment extends ListFragment {

    /**
     * Bound to the main looper, so the posted adapter change runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FolderFragment newInstance(Resource folder, String courseId, String courseName, String folderId,
                                             String folderName, int level, boolean choose, int mappingCourse) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putString("courseName", courseName);
        // A given folder's data id wins over the folderId string, and level and choose are not
        // stored.
        args.putString("folderId", folder != null ? folder.getDataId() : folderId);
        args.putInt("mappingCourse", mappingCourse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button batchButton = new Button(getActivity());
        batchButton.setText(R.string.batch_editing);
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The batch editor gets this folder's id as its root, read from the arguments at
                // tap time.
                startActivity(new Intent(getActivity(), TeacherBatchEditDataActivity.class)
                        .putExtra("courseId", getArguments().getString("courseId"))
                        .putExtra("courseName", getArguments().getString("courseName"))
                        .putExtra("rootId", getArguments().getString("folderId")));
            }
        });
        // The header is added before load sets any adapter.
        getListView().addHeaderView(batchButton);
        load();
    }

    protected void load() {
        final String url = FanyaApiUrls.getCourseDataListUrl(getArguments().getString("courseId"),
                getArguments().getString("folderId"), "", 1);
        new Thread() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<>();
                try {
                    // Any failure leaves names empty, and the list is still replaced, so a failed
                    // reload clears the rows shown.
                    JSONArray list = new JSONObject(DataLoader.load(url, null)).optJSONArray("data");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        names.add(list.getJSONObject(i).optString("content"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time this runs; getActivity is then
                        // null and the result is dropped.
                        if (getActivity() != null) {
                            // Each load replaces the whole adapter with the first page only.
                            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
                        }
                    }
                });
            }
        }.start();
    }
}
