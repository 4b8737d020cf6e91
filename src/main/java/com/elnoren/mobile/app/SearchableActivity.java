package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * A search screen: a search box over the fragment that the screen creates; the keyword goes to
 * onSearch when the user searches.
 */
public abstract class SearchableActivity extends BaseActivity {

    protected int searchType;
    private EditText keywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        keywordEdit = findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSearch(keywordEdit.getText().toString().trim());
                return true;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch(keywordEdit.getText().toString().trim());
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, createFragment()).commitNow();
    }

    protected abstract Fragment createFragment();

    protected void onSearch(String keyword) {
    }
}
