package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * A screen with a search field over a fragment that shows the results: the search button hands the
 * keyword to onSearch; rightButton is the subclass's action.
 */
public abstract class SearchableActivity extends BaseActivity {

    protected int searchType;
    protected TextView rightButton;
    protected EditText searchEdit;
    private boolean showKeyboard = true;

    protected void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        rightButton = findViewById(R.id.btnRight);
        searchEdit = findViewById(R.id.et_search);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_search).setOnClickListener(v -> onSearch(searchEdit.getText().toString().trim()));
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, createFragment()).commit();
        if (showKeyboard) {
            searchEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
        }
    }

    protected abstract Fragment createFragment();

    protected abstract void onSearch(String keyword);
}
