package com.elnoren.mobile.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * A search screen: a search box over the fragment that the screen creates. The keyword goes to
 * the fragment on submit, and while typing when the search is instant. The intent's extras are
 * the fragment's arguments.
 */
public abstract class BaseSearchActivity extends BaseActivity {

    protected int searchType;
    private boolean searchHistoryEnabled = true;
    private boolean instantSearch;
    private BaseSearchFragment fragment;
    private EditText etKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        etKeyword = (EditText) findViewById(R.id.etKeyword);
        etKeyword.setHint(getSearchHint());
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (instantSearch) {
                    search();
                }
            }
        });
        findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fragment = createSearchFragment();
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putBoolean("searchMode", true);
        args.putInt("searchType", searchType);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    private void search() {
        fragment.search(etKeyword.getText().toString().trim());
    }

    protected abstract BaseSearchFragment createSearchFragment();

    public String getSearchHint() {
        return getString(R.string.search_hint);
    }

    public void setSearchHistoryEnabled(boolean enabled) {
        searchHistoryEnabled = enabled;
    }

    public void setInstantSearch(boolean instantSearch) {
        this.instantSearch = instantSearch;
    }
}
