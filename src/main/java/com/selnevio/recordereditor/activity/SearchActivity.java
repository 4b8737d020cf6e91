package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnevio.recordereditor.R;

/**
 * Searches the notes: the word typed (at first the last one, "searchkeyword") opens the note list
 * as a result page.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        final EditText input = findViewById(R.id.search_input);
        input.setText(getIntent().getStringExtra("searchkeyword"));
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, NoteListActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("isResultPage", true);
                intent.putExtra("searchkeyword", input.getText().toString());
                startActivity(intent);
                finish();
            }
        });
    }
}
