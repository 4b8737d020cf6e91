/*
 * Creates a folder with the typed name inside the folder given by "rootId" of the course
 * "courseId". Tapping OK builds the form on the UI thread and posts it to the new-folder URL on a
 * worker thread. The screen closes with RESULT_OK only when the server answers with result 1;
 * otherwise it stays open.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a folder in a course's folder ("courseId", "rootId"); OK when the server takes it.
 */
public class TeacherDataFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEdit = new EditText(this);
        nameEdit.setHint(R.string.new_folder);
        Button okButton = new Button(this);
        okButton.setText(R.string.bookCollections_OK);
        layout.addView(nameEdit);
        layout.addView(okButton);
        setContentView(layout);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is built before the thread starts, so the worker reads no views.
                final Map<String, String> form = new HashMap<>();
                form.put("courseId", getIntent().getStringExtra("courseId"));
                form.put("rootId", getIntent().getStringExtra("rootId"));
                // The name is sent as typed, without trimming, and an empty name is not refused
                // here.
                form.put("name", nameEdit.getText().toString());
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Any other result, a load failure or unparsable JSON leaves the
                            // screen open with no result set.
                            if (new JSONObject(DataLoader.load(FanyaApiUrls.getNewFolderUrl(), form)).optInt("result") == 1) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }
}
