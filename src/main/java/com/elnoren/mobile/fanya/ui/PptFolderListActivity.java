/*
 * Loads the folders of the course passed as "course" and lists their titles. Tapping one returns
 * the matching ClassPPT under "folder" with RESULT_OK and closes the screen. The request asks
 * TeachingPlanApi for page 1 with up to 100 entries and parses the body as ClassTaskData JSON. An
 * observer bound to this activity's lifecycle fills the list. The folders list and the adapter are
 * kept in the same order, so a tapped position indexes straight into folders.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.fanzhou.common.JsonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Picks a courseware folder of the "course" extra as a move target; returns it under "folder".
 */
public class PptFolderListActivity extends BaseActivity {

    /**
     * Holds the ClassPPT behind each title at the same position in the adapter.
     */
    private final List<ClassPPT> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_folder_list);
        Course course = getIntent().getParcelableExtra("course");
        ListView listView = findViewById(R.id.lv_folder);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position matches folders because the titles were added in folder order.
                data.putExtra("folder", folders.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        NetworkClient.getInstance().withParser(new ResponseParser<ClassTaskData>() {
            @Override
            public ClassTaskData parseToResult(ResponseBody body) throws IOException {
                return JsonHelper.getInstance().fromJson(body.string(), ClassTaskData.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(TeachingPlanApi.class)
                .getFolderList(course.id, 1, 100, "0")
                .observe(this, new Observer<Resource2<ClassTaskData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ClassTaskData> resource) {
                        // A failed response, or one without a list, leaves the screen empty and
                        // shows nothing to the user.
                        if (resource.isSuccessful() && resource.data != null && resource.data.getList() != null) {
                            folders.addAll(resource.data.getList());
                            // Titles are added from folders after it is filled, which keeps the
                            // two in step.
                            for (ClassPPT folder : folders) {
                                adapter.add(folder.getTitle());
                            }
                        }
                    }
                });
    }
}
