/*
 * Searches the data of the course passed as "courseId" by keyword and lists the names found. The
 * screen is built in code. Each tap on the search button reads the typed keyword, loads the
 * matching data list on a new worker thread, and shows each entry's "content" in the list on the
 * UI thread. The rows only display names, as no item click is set.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a course's data ("courseId") by name.
 */
public class ResourceDataSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String courseId = getIntent().getStringExtra("courseId");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText keywordEdit = new EditText(this);
        keywordEdit.setHint(R.string.search_hint);
        Button searchButton = new Button(this);
        searchButton.setText(R.string.search_hint);
        final ListView listView = new ListView(this);
        layout.addView(keywordEdit);
        layout.addView(searchButton);
        layout.addView(listView);
        setContentView(layout);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed and read on the UI thread before the worker starts, so typing after the
                // tap does not change this search.
                final String keyword = keywordEdit.getText().toString().trim();
                new Thread() {
                    @Override
                    public void run() {
                        final List<String> names = new ArrayList<>();
                        try {
                            // The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text
                            // survive in the query: "unit 1" becomes "unit+1".
                            JSONArray list = new JSONObject(DataLoader.load(FanyaApiUrls.getCourseDataListUrl(courseId, "",
                                    URLEncoder.encode(keyword, "UTF-8"), 1), null)).optJSONArray("data");
                            // A missing "data" array yields no rows.
                            for (int i = 0; list != null && i < list.length(); i++) {
                                names.add(list.getJSONObject(i).optString("content"));
                            }
                        } catch (Exception e) {
                            // Failures are only logged; the list is then replaced by an empty one.
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each search replaces the whole adapter, so with several searches
                                // in flight the last one to finish is what stays shown.
                                listView.setAdapter(new ArrayAdapter<>(ResourceDataSearchActivity.this, android.R.layout.simple_list_item_1, names));
                            }
                        });
                    }
                }.start();
            }
        });
    }
}
