package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * A search bar over the results fragment a screen makes. The fragment gets the screen's extras and
 * "searchType"; the keywords go to it on the keyboard's search key or, with the search option
 * enabled, on "搜索".
 */
public abstract class BaseSearchActivity extends BaseActivity {

    protected int searchType;
    private boolean searchOptionEnabled;
    private EditText searchView;
    private BaseSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        searchView = (EditText) findViewById(R.id.et_search);
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        View option = findViewById(R.id.tv_search);
        option.setVisibility(searchOptionEnabled ? View.VISIBLE : View.GONE);
        option.setOnClickListener(v -> search());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        args.putInt("searchType", searchType);
        searchFragment = createSearchFragment();
        searchFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, searchFragment).commit();
    }

    protected abstract BaseSearchFragment createSearchFragment();

    public void setSearchOptionEnabled(boolean enabled) {
        searchOptionEnabled = enabled;
    }

    public String getSearchKeywords() {
        return searchView.getText().toString().trim();
    }

    private void search() {
        searchFragment.search(getSearchKeywords());
    }
}
