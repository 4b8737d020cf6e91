/*
 * Lets the user search the chapters of the course held in CurrentCourse.course and hands the
 * tapped chapter back to the caller. onCreate builds the screen in code and closes at once when no
 * course is set. The search button runs search, which reads the chapters on a worker thread and
 * fills the list on the UI thread. It fetches the course through DiscussApi only when the course
 * has no chapter list. The found list is shared by the filter and the item click, so a row
 * position maps straight to a chapter in it.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds chapters of the current course by name; the tapped one goes back as "knowledge".
 */
public class KnowLedgeSearchActivity extends BaseActivity {

    /**
     * Chapters matching the last search, in list order; index i is the chapter shown in row i, so
     * it is rebuilt together with the adapter.
     */
    private final List<Knowledge> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current course there is nothing to search, so the screen closes before any
        // view is built.
        if (CurrentCourse.course == null) {
            finish();
            return;
        }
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
                search(keywordEdit.getText().toString().trim(), listView);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes found, which holds because found and the adapter's names are
                // filled in the same UI-thread step.
                setResult(Activity.RESULT_OK, new Intent().putExtra("knowledge", found.get(position)));
                finish();
            }
        });
    }

    private void search(final String keyword, final ListView listView) {
        // Read on the UI thread when the button is tapped, so the worker uses the course that was
        // current at that moment.
        final Course course = CurrentCourse.course;
        new Thread() {
            @Override
            public void run() {
                // Uses the course's own chapters when it already has them; otherwise fetches the
                // course, which may give null, and the loop below then yields an empty list.
                final Course loaded = course.chapterList != null ? course : DiscussApi.getCourse(KnowLedgeSearchActivity.this, course.id, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared here on the UI thread rather than on the worker, so the item
                        // click never sees a half-filled list.
                        found.clear();
                        List<String> names = new ArrayList<>();
                        for (int i = 0; loaded != null && loaded.chapterList != null && i < loaded.chapterList.size(); i++) {
                            Knowledge chapter = loaded.chapterList.get(i);
                            // Plain case-sensitive substring match, and an empty keyword matches
                            // every named chapter: with chapters "Intro" and "Unit 2", keyword ""
                            // lists both and "Unit" lists only the second.
                            if (chapter.name != null && chapter.name.contains(keyword)) {
                                found.add(chapter);
                                names.add(chapter.name);
                            }
                        }
                        listView.setAdapter(new ArrayAdapter<>(KnowLedgeSearchActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }.start();
    }
}
