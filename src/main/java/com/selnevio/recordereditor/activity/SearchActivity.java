package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevio.recordereditor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Searches the notes: the word typed (at first the last one, "searchkeyword") opens the note list
 * as a result page for the user kept by the note list, within the date range picked in the
 * calendar. Each word is kept in "history_datas" as "word!!!@@@yyyy-MM-dd HH:mm:ss", the form the
 * history screen reads.
 */
public class SearchActivity extends BaseActivity {
    private static final int REQUEST_DATE_RANGE = 3001;

    private SharedPreferences preferences;
    private TextView dateButton;
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        final EditText input = findViewById(R.id.search_input);
        input.setText(getIntent().getStringExtra("searchkeyword"));
        dateButton = findViewById(R.id.search_date_btn);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, CalendarRangeActivity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivityForResult(intent, REQUEST_DATE_RANGE);
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = input.getText().toString();
                if (!TextUtils.isEmpty(word)) {
                    saveHistory(word);
                }
                Intent intent = new Intent(SearchActivity.this, NoteListActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("userId", preferences.getString("login_user_id", ""));
                intent.putExtra("userName", preferences.getString("login_user_personal_name", ""));
                intent.putExtra("isResultPage", true);
                intent.putExtra("searchkeyword", word);
                // the list request takes the range in "keys", as "start,end" (yyyy-MM-dd)
                if (!TextUtils.isEmpty(startTime)) {
                    intent.putExtra("keys", startTime + "," + endTime);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar answers without dates when nothing is picked, and with empty ones for "no
        // selection"; both clear the range.
        if (requestCode == REQUEST_DATE_RANGE && resultCode == Activity.RESULT_OK && data != null) {
            startTime = data.hasExtra("startTime") ? data.getStringExtra("startTime") : "";
            endTime = data.hasExtra("endTime") ? data.getStringExtra("endTime") : "";
            dateButton.setText(TextUtils.isEmpty(startTime) ? getString(R.string.search_date_range) : startTime + " ~ " + endTime);
        }
    }

    private void saveHistory(String word) {
        // A word searched again keeps only its latest time.
        Set<String> history = new HashSet<String>();
        for (String item : preferences.getStringSet("history_datas", new HashSet<String>())) {
            if (!item.split("!!!@@@")[0].equals(word)) {
                history.add(item);
            }
        }
        history.add(word + "!!!@@@" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        preferences.edit().putStringSet("history_datas", history).commit();
    }
}
