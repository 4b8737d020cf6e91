/*
 * Shows the class's groups in a plain list loaded in the background, and a tap on a group posts a
 * move of the given students into it. Both network calls run on a background executor and hand
 * their result back to the UI thread. That is the only place the group list and the screen are
 * changed. If the extras lack the class, the course or the students' ids, the screen closes at
 * once.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.fanya.ClassDataCache;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves students ("userId", uids joined by commas) of a class to the group tapped among the
 * class's groups; RESULT_OK when moved.
 */
public class ClassManageChooseGroupActivity extends BaseActivity {

    private final List<ClassManageGroup> groups = new ArrayList<>();
    private ArrayAdapter<ClassManageGroup> adapter;
    private Clazz clazz;
    private Course course;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // All three extras are required; the check below closes the screen before any view is
        // built or request made if one is missing.
        clazz = args == null ? null : (Clazz) args.getParcelable("class");
        course = args == null ? null : (Course) args.getParcelable("course");
        userId = args == null ? null : args.getString("userId");
        if (clazz == null || course == null || userId == null) {
            finish();
            return;
        }
        setTitle("移到分组");
        ListView listView = new ListView(this);
        // ArrayAdapter shows each group through its toString, and it is backed by the same list
        // the load fills.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> move(groups.get(position)));
        setContentView(listView);
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                // The class info is fetched with "t" as its last argument and handed to the shared
                // class data cache before its status is checked here.
                final Result result = DataLoader.loadResult(FanyaApiUrls.getClassManageInfoUrl(course.id, clazz.id, "t"), null);
                ClassDataCache.getInstance().parseClassManageInfo(result);
                runOnUiThread(() -> {
                    // A failed load or a missing group list leaves the list empty and shows no
                    // message.
                    if (result.getStatus() == 1 && ((ClassManageInfo) result.getData()).getGroup() != null) {
                        groups.addAll(((ClassManageInfo) result.getData()).getGroup());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void move(ClassManageGroup group) {
        final Map<String, String> form = new HashMap<>();
        form.put("courseId", course.id);
        form.put("classId", clazz.id);
        // The group id is sent as a decimal string.
        form.put("clsInnerGroupId", group.getGroupId() + "");
        form.put("userIds", userId);
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                final JSONObject json = new JSONObject(DataLoader.load(FanyaApiUrls.getMoveToGroupUrl(), form));
                runOnUiThread(() -> {
                    // optInt gives 0 when "result" is absent, so such a reply shows the message
                    // and keeps the screen open for another choice.
                    if (json.optInt("result") == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(ClassManageChooseGroupActivity.this, json.optString("msg"));
                    }
                });
            }
        });
    }

    /**
     * The bundle must carry "class", "course" and "userId". The caller gets RESULT_OK under
     * requestCode only after a successful move.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageChooseGroupActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }
}
