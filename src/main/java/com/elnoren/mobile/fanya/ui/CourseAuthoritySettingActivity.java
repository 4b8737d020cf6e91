/*
 * Shows a teacher's per-module course permissions as a list of switches and saves each change to
 * the server straight away. On create it reads the course and teacher from the intent and starts
 * the settings loader. CompleteListener parses the JSON into seven AuthoritySetting rows, and
 * SettingLoaderCallbacks hands them to the adapter on delivery. Flipping a row sets that setting's
 * status to 1 or 0 and posts a multipart form holding every row through the save loader; a toast
 * appears only when the save is not reported as successful. Both loaders share one callbacks class
 * and one completion listener, which branch on the loader id, and loadingView stays visible while
 * a loader runs.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.AuthoritySetting;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAuthoritySettingActivity extends BaseActivity {
    /**
     * Loader ids: deliverLoadResult and CompleteListener switch on these to tell a save from a
     * fetch, so the two values must stay distinct.
     */
    private static final int saveLoaderId = 0x7988;
    private static final int settingsLoaderId = 0x7989;
    private View loadingView;
    private Button backButton;
    private TextView titleView;
    private RecyclerView settingList;
    /**
     * The adapter is built over this list object. handleSettingsResult refills it in place instead
     * of assigning a new list, then notifies the adapter.
     */
    private List<AuthoritySetting> settings = new ArrayList<AuthoritySetting>();
    private AuthoritySettingAdapter adapter;
    private Course course;
    private CourseTeacher teacher;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_authority_setting);
        // Both extras are required: loadSettings and saveSettings read course.id and
        // teacher.getPersonId() with no null check.
        course = getIntent().getParcelableExtra("course");
        teacher = (CourseTeacher)getIntent().getParcelableExtra("teacher");
        // initViews must run first, because loadSettings shows loadingView, which initViews looks
        // up.
        initViews();
        loadSettings();
    }

    private void loadSettings() {
        loadingView.setVisibility(View.VISIBLE);
        // initLoader reuses a loader that still exists under the same id and ignores the new args,
        // so the old one is destroyed first to force a fresh request.
        getLoaderManager().destroyLoader(settingsLoaderId);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaApiUrls.getAuthoritySettingUrl(course.id, teacher.getPersonId()) );
        // A fetch sends no form body, so the callbacks carry a null entity into DataLoader.
        getLoaderManager().initLoader(settingsLoaderId, args, new SettingLoaderCallbacks(null));
    }

    private void initViews() {
        backButton = (Button)findViewById(R.id.btnLeft);
        backButton.setOnClickListener(backClickListener);
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.course_authority_setting));
        loadingView = findViewById(R.id.loading_view);
        // Stays hidden until a loader starts.
        loadingView.setVisibility(View.GONE);
        settingList = (RecyclerView) findViewById(R.id.rv_setting);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        settingList.setLayoutManager(lm);

        adapter = new AuthoritySettingAdapter(this, settings);
        settingList.setAdapter(adapter);
        adapter.setOnSettingChangeListener(new AuthoritySettingAdapter.OnSettingChangeListener() {
            @Override
            public void onSettingChanged(boolean checked, AuthoritySetting setting) {
                // Status 1 means granted and 0 means not granted, the same values
                // parseSettingsResponse reads from the server.
                if(checked) {
                    setting.setStatus(1);
                } else {
                    setting.setStatus(0);
                }
                // Every toggle posts the whole list, not just the row that changed.
                saveSettings();
            }
        });
    }

    private void saveSettings() {
        try {
            loadingView.setVisibility(View.VISIBLE);
            // The save loader is destroyed for the same reason as in loadSettings, so each save
            // uses the current form.
            getLoaderManager().destroyLoader(saveLoaderId);
            Bundle args = new Bundle();
            MultipartEntity paramMap = new MultipartEntity();
            paramMap.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            paramMap.addPart("isPhoneAuthSetting", new StringBody("true", Charset.forName("UTF-8")));
            paramMap.addPart("assistantIds", new StringBody(teacher.getPersonId(), Charset.forName("UTF-8")));
            paramMap.addPart("view", new StringBody("json", Charset.forName("UTF-8")));
            // Adds one form field per row, named by its option key and holding the status as text.
            // For example, homework switched off adds "homework"="0". All rows are sent, whichever
            // one changed.
            for(AuthoritySetting setting : settings) {
                paramMap.addPart(setting.getOption(), new StringBody(setting.getStatus()+"", Charset.forName("UTF-8")));
            }
            args.putString("apiUrl", FanyaApiUrls.getSaveAuthoritySettingUrl());
            getLoaderManager().initLoader(saveLoaderId, args, new SettingLoaderCallbacks(paramMap));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called from CompleteListener for the save loader. It copies the server's "status" boolean
     * and "msg" into the Result as status 1 or 0 plus a message, which showSaveResult reads on
     * delivery. An empty body leaves the Result untouched.
     */
    private void parseSaveResponse(Result result) {
        if(StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject rootObject = new JSONObject(result.getRawData());
            boolean status = rootObject.optBoolean("status");
            String msg = rootObject.optString("msg");
            if(status) {
                result.setMessage(msg);
                result.setStatus(1);
            } else {
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from CompleteListener for the fetch. It reads seven integer flags; optInt gives 0 for
     * a missing key. Each row keeps its JSON key as its option, so saveSettings posts it back
     * under the same name. It sets status 1 with the list as data, or status 0 when the server
     * status is false.
     */
    private void parseSettingsResponse(Result result) {
        if(StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject rootObject = new JSONObject(result.getRawData());
            boolean status = rootObject.optBoolean("status");
            if(status) {
                int homework = rootObject.optInt("homework");
                int examine = rootObject.optInt("examine");
                int courseset = rootObject.optInt("courseset");
                int information = rootObject.optInt("information");
                int statistics = rootObject.optInt("statistics");
                int notice = rootObject.optInt("notice");
                int discuss = rootObject.optInt("discuss");
                AuthoritySetting homeworkSetting = createSetting(getResources().getString(R.string.manage_work), homework, "homework");
                AuthoritySetting resourceSetting = createSetting(getResources().getString(R.string.manage_resource), information, "information");
                AuthoritySetting scoreSetting = createSetting(getResources().getString(R.string.manage_score), statistics, "statistics");
                AuthoritySetting noticeSetting = createSetting(getResources().getString(R.string.manage_notice), notice, "notice");
                AuthoritySetting examSetting = createSetting(getResources().getString(R.string.mamage_exam), examine, "examine");
                AuthoritySetting discussSetting = createSetting(getResources().getString(R.string.manage_discuss), discuss, "discuss");
                AuthoritySetting courseSetSetting = createSetting(getResources().getString(R.string.manage_set), courseset, "courseset");
                // Display order is fixed here and differs from the read order: score, resource,
                // notice, homework, exam, discuss, course setup.
                List<AuthoritySetting> list = new ArrayList<AuthoritySetting>();
                list.add(scoreSetting);
                list.add(resourceSetting);
                list.add(noticeSetting);
                list.add(homeworkSetting);
                list.add(examSetting);
                list.add(discussSetting);
                list.add(courseSetSetting);
                result.setStatus(1);
                result.setData(list);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The option string becomes the form field name in saveSettings.
     */
    private AuthoritySetting createSetting(String title, int status, String option) {
        AuthoritySetting setting = new AuthoritySetting();
        setting.setTitle(title);
        setting.setStatus(status);
        setting.setOption(option);
        return setting;
    }

    /**
     * A successful save is silent; any other status shows the server's message.
     */
    private void showSaveResult(Result result) {
        if(result.getStatus() != 1) {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Only status 1 replaces the rows; after a failed fetch the previous list stays on screen.
     */
    private void handleSettingsResult(Result result) {
        if (result.getStatus() == 1) {
            List<AuthoritySetting> settingList = (List<AuthoritySetting>)result.getData();
            settings.clear();
            settings.addAll(settingList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One instance per request. entity is null for the fetch and holds the form body for the save.
     */
    private class SettingLoaderCallbacks implements android.app.LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;

        public SettingLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public android.content.Loader onCreateLoader(int id, Bundle args) {
            // The completion listener is attached here, so parsing fills in the Result before
            // onLoadFinished receives it.
            DataLoader dataLoader = new DataLoader(CourseAuthoritySettingActivity.this, args, entity);
            dataLoader.setOnCompleteListener(new CompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(android.content.Loader loader, Object data) {
            deliverLoadResult(loader, (Result)data);
        }

        @Override
        public void onLoaderReset(android.content.Loader loader) {

        }

        public void deliverLoadResult(android.content.Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Destroying the finished loader makes the next initLoader with this id build a new
            // loader with fresh args.
            getLoaderManager().destroyLoader(loader.getId());
            int loaderId = loader.getId();
            switch (loaderId) {
                case saveLoaderId:
                    // set auth here
                    showSaveResult(result);
                    break;
                case settingsLoaderId:
                    // get auth setting here
                    handleSettingsResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses the raw response into the Result, keyed by the same loader ids that deliverLoadResult
     * later switches on.
     */
    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            switch (id) {
                case saveLoaderId:
                    // set auth here
                    parseSaveResponse(result);
                    break;
                case settingsLoaderId:
                    // get auth setting here
                    parseSettingsResponse(result);
                    break;
                default:
                    break;
            }
        }
    }
}
