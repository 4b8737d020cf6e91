/*
 * Sets the name of a class in the course passed as "courseInfo". With a "classInfo" extra it
 * renames that class through a URL request; otherwise it creates a class by posting a form. The
 * right button trims the typed name and, if it is not empty, sends the request on a background
 * thread, then parses the reply and hands it to the UI thread. A result of 1 updates or builds the
 * class, posts an EventBus event and finishes; any other result shows the reply's msg and keeps
 * the screen open.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.event.ClazzCreatedEvent;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Names a class of the course ("courseInfo"): with "classInfo" it renames that class (posting a
 * ClassNameEvent, RESULT_OK), else it creates one ({"result":1,"data":{"id":..,"name":..}},
 * posting a ClazzCreatedEvent).
 */
public class CreateClassActivity extends BaseActivity {

    private Course course;
    private Clazz clazz;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        course = args == null ? null : (Course) args.getParcelable("courseInfo");
        // Without a course there is nothing to name a class for, so the screen closes before any
        // layout is set.
        if (course == null) {
            finish();
            return;
        }
        clazz = args.getParcelable("classInfo");
        setContentView(R.layout.activity_class_edit_name);
        ((TextView) findViewById(R.id.tvTitle)).setText(args.getString("title"));
        nameEdit = findViewById(R.id.tvClassName);
        // Renaming starts from the current name; creating starts empty.
        nameEdit.setText(clazz == null ? "" : clazz.name);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        Button okButton = findViewById(R.id.btnRight);
        okButton.setText(R.string.oprate_ok);
        okButton.setVisibility(android.view.View.VISIBLE);
        okButton.setOnClickListener(v -> save(nameEdit.getText().toString().trim()));
    }

    private void save(final String name) {
        // A blank name, which is empty after the caller's trim, sends nothing and shows nothing.
        if (StringUtils3.isEmpty(name)) {
            return;
        }
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                String reply;
                if (clazz != null) {
                    // The name is URL-encoded as UTF-8 because it goes into the URL. The course
                    // id, class id, encoded name and 1 fill the format's placeholders in that
                    // order.
                    reply = DataLoader.load(String.format(FanyaApiUrls.getEditClassNameUrl(), course.id, clazz.id, URLEncoder.encode(name, "UTF-8"), 1), null);
                } else {
                    Map<String, String> form = new HashMap<>();
                    form.put("courseId", course.id);
                    form.put("name", name);
                    reply = DataLoader.load(FanyaApiUrls.getCreateClassUrl(), form);
                }
                // A reply that is not JSON throws here, before anything reaches the UI thread.
                final JSONObject json = new JSONObject(reply);
                runOnUiThread(() -> onSaved(json, name));
            }
        });
    }

    private void onSaved(JSONObject json, String name) {
        if (json.optInt("result") != 1) {
            ToastUtil.showToast(this, json.optString("msg"));
            return;
        }
        if (clazz != null) {
            clazz.name = name;
            EventBus.getDefault().post(new ClassNameEvent(clazz));
            setResult(RESULT_OK);
        } else {
            // The new class is read from the reply's data object and linked to this course before
            // it is posted. If parsing yields null, the event carries null.
            Clazz created = JsonHelper.getInstance().fromJson(json.optString("data"), Clazz.class);
            if (created != null) {
                created.course = course;
            }
            EventBus.getDefault().post(new ClazzCreatedEvent(created));
        }
        finish();
    }
}
