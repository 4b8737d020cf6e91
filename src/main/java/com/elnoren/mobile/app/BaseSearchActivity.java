/*
 * Builds a screen around one fragment in onCreate: it sets the title and the search controls,
 * decides select mode, then hands the fragment the intent's extras plus the mode flags. Typed text
 * reaches fragment.search through the search button, the keyboard action, or every edit when
 * instant search is on. The OK button puts the checked contacts in ContactsSelectionHolder and
 * returns every checked item as the result.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.selection.ContactsSelectionHolder;

import java.util.ArrayList;

/**
 * A screen with one list fragment, a search field when enabled, and in select mode ("choiceModel"
 * or a "mode" extra) a bottom bar whose OK returns the checked items.
 */
public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent to the fragment as the "searchType" argument. A subclass must set it before this
     * class's onCreate runs to have any effect.
     */
    protected int searchType;
    protected boolean selectMode;
    protected View bottomBar;
    private boolean searchEnabled;
    private BaseSearchFragment fragment;
    private TextView titleView;
    private boolean instantSearch = true;
    private EditText searchInput;

    protected abstract BaseSearchFragment createSearchFragment();

    /**
     * The fragment shown; a plain one (not a BaseSearchFragment) gets no bottom bar.
     */
    protected Fragment createFragment() {
        return createSearchFragment();
    }

    /**
     * The search field's visibility is decided in onCreate, so this only shows the field if called
     * before then.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        Intent intent = getIntent();
        // Any nonzero mode extra turns select mode on even without the "choiceModel" flag. For
        // example, mode 2 with choiceModel false gives select mode.
        selectMode = intent.getBooleanExtra("choiceModel", false) || intent.getIntExtra(ChatModes.KEY_MODE, 0) != 0;
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(intent.hasExtra("title") ? intent.getStringExtra("title") : getTitle());
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        bottomBar = findViewById(R.id.ll_bottom);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
        if (getSearchHint() != null) {
            searchInput.setHint(getSearchHint());
        }
        View searchButton = findViewById(R.id.tvSearch);
        // The button appears only when search is on and instant search is off, as after
        // setInstantSearch(false).
        searchButton.setVisibility(searchEnabled && !instantSearch ? View.VISIBLE : View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.search(getSearchKeywords());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                fragment.search(getSearchKeywords());
                // Returning true consumes every editor action, so any keyboard action key runs a
                // search.
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is attached before the fragment is assigned below, so edits that
                // arrive first are skipped.
                if (instantSearch && fragment != null) {
                    fragment.search(getSearchKeywords());
                }
            }
        });
        Fragment shown = createFragment();
        // A fragment that is not a BaseSearchFragment is left as null here, which keeps the bottom
        // bar hidden.
        fragment = shown instanceof BaseSearchFragment ? (BaseSearchFragment) shown : null;
        bottomBar.setVisibility(selectMode && fragment != null ? View.VISIBLE : View.GONE);
        Bundle args = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // These flags override same-named extras. For example, a "choiceModel" extra of false with
        // mode 1 reaches the fragment as true.
        args.putBoolean("choiceModel", selectMode);
        args.putBoolean("searchMode", searchEnabled);
        args.putInt("searchType", searchType);
        shown.setArguments(args);
        // commitNow attaches the fragment before onCreate returns, so the search callbacks find it
        // in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, shown).commitNow();
    }

    /**
     * A screen with search history or a chosen search moment is a search screen.
     */
    public void setSearchHistoryEnabled(boolean enabled) {
        // The argument is not read; any call turns search on. The field is shown at once if the
        // views already exist.
        searchEnabled = true;
        if (searchInput != null) {
            searchInput.setVisibility(View.VISIBLE);
        }
    }

    public void setInstantSearch(boolean instantSearch) {
        this.instantSearch = instantSearch;
        // Setting instant search either way also turns search on.
        searchEnabled = true;
    }

    /**
     * The search field's hint; null keeps the layout's.
     */
    /**
     * What a search looks for: the typed text.
     */
    public String getSearchKeywords() {
        // Surrounding spaces are dropped: "  ab " searches for "ab".
        return searchInput.getText().toString().trim();
    }

    public String getSearchHint() {
        return null;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // This can be called before onCreate has found the title view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnOk) {
            ArrayList<Parcelable> checked = fragment.getCheckedItems();
            ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
            // Only contact persons go to the holder, while the result carries every checked item.
            // For example, two persons and one group give the holder 2 entries and the result 3.
            for (Parcelable item : checked) {
                if (item instanceof ContactPersonInfo) {
                    persons.add((ContactPersonInfo) item);
                }
            }
            ContactsSelectionHolder.setSelectedPersons(persons);
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(fragment.getResultKey(), checked));
            finish();
        }
    }
}
