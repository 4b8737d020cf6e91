/*
 * Shows the font names from resources as a single-choice list and checks the one whose id came in
 * the intent. A tap returns the matching id and closes the activity. The names and ids arrays are
 * paired by position.
 */
package com.elnoren.reader.epub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.R;

import java.util.Arrays;

/**
 * Picks the reader's font: the chosen font's id goes back as "fontId"; the current one
 * ("font_object_id") is checked.
 */
public class FontSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lib_reader_font);
        String[] ids = getResources().getStringArray(R.array.lib_reader_font_ids);
        ListView listView = new ListView(this);
        listView.setId(R.id.lv_font);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.lib_reader_font_names)));
        // An id that is missing or not in the array gives -1, and the check then falls on the
        // first font.
        int current = Arrays.asList(ids).indexOf(getIntent().getStringExtra("font_object_id"));
        listView.setItemChecked(Math.max(0, current), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes the ids array, so that array must be at least as long as
            // the names array shown.
            setResult(RESULT_OK, new Intent().putExtra("fontId", ids[position]));
            finish();
        });
        setContentView(listView);
    }
}
