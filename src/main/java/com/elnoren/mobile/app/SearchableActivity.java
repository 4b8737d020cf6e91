package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
    protected int searchMode;
    protected TextView rightButton;
    protected EditText searchEdit;
    private boolean showKeyboard = true;
    private boolean autoSearch;

    /**
     * Search while the keyword is typed, as against on the search button only.
     */
    protected void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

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
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s.toString().trim());
                if (autoSearch) {
                    onSearch(s.toString().trim());
                }
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, createFragment()).commit();
        if (showKeyboard) {
            searchEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
        }
    }

    protected abstract Fragment createFragment();

    /**
     * The search button's keyword; by default it goes to setSearchKeyword.
     */
    protected void onSearch(String keyword) {
        setSearchKeyword(keyword);
    }

    protected void setSearchKeyword(String keyword) {
    }

    /**
     * Each change of the search field's text.
     */
    protected void onSearchTextChanged(String text) {
    }
}
