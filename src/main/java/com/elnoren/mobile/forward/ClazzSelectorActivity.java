/*
 * Lists the classes from the intent as checkable rows, each shown as name(N人), under an OK button.
 * OK collects the checked rows in list order and returns them with the course. With none checked,
 * the screen stays open and returns nothing.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;

import java.util.ArrayList;

/**
 * Picks some classes of a course ("course", "clazzList"); OK returns them in the bundle "data"
 * with the course.
 */
public class ClazzSelectorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Course course = getIntent().getParcelableExtra("course");
        final ArrayList<Clazz> clazzList = getIntent().getParcelableArrayListExtra("clazzList");
        ArrayList<String> names = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            names.add(clazz.name + "(" + clazz.studentcount + "人)");
        }
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button sure = new Button(this);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Clazz> selected = new ArrayList<>();
                // Positions never touched read as false here, so only rows the user checked are
                // taken.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Walks clazzList rather than the checked array, so the result keeps the list's
                // order: checking rows 2 then 0 of three still gives [0, 2].
                for (int i = 0; i < clazzList.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(clazzList.get(i));
                    }
                }
                if (selected.isEmpty()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("course", course);
                bundle.putParcelableArrayList("clazzList", selected);
                // The course and the chosen classes travel in a bundle under "data", with the same
                // keys the intent used.
                setResult(RESULT_OK, new Intent().putExtra("data", bundle));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The button is added first, so it sits above the list.
        layout.addView(sure);
        layout.addView(listView);
        setContentView(layout);
    }
}
