/*
 * Notebook picker with search switched off and multiple choice turned on. Its list is a synthetic
 * top-level entry followed by the notebooks the notebook store returns for 0 and then for 1.
 * Checked entries are returned under the key given by getResultKey().
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.search.BaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks notebooks: the top level (cid "-1") and those kept on the device. OK returns the checked
 * ones as "selectedNotebooks".
 */
public class NoteBookSelectorActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings are made before super.onCreate, so they are already in place while the
        // base class builds its screen.
        setSearchEnabled(false);
        getIntent().putExtra("choiceModel", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchFragment createSearchFragment() {
        return new NotebookListFragment();
    }

    public static class NotebookListFragment extends BaseSearchFragment {

        @Override
        protected List<? extends Parcelable> loadItems() {
            List<NoteBook> notebooks = new ArrayList<>();
            // Entry for the top level, not stored anywhere; its cid "-1" is what callers receive
            // when it is checked.
            NoteBook root = new NoteBook();
            root.setCid("-1");
            root.setName("默认");
            notebooks.add(root);
            NotebookDao dao = NotebookDao.getInstance(getActivity());
            // Two separate queries, appended in this order, so the 0 notebooks are listed before
            // the 1 notebooks.
            notebooks.addAll(dao.getNotebooks(0));
            notebooks.addAll(dao.getNotebooks(1));
            return notebooks;
        }

        @Override
        public String getResultKey() {
            return "selectedNotebooks";
        }
    }
}
