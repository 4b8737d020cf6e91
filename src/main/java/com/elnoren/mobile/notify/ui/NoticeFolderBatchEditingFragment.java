/*
 * Lists notice folder names under a text input and an action button. It shows cached folders from
 * FoldersDao first, then saves the folders the backend returns and shows the stored set again. The
 * button passes the trimmed input to onAction, which here filters folders by name. Subclasses can
 * change getActionText and onAction and still use show, which refills the shared names list behind
 * the ArrayAdapter.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.db.FoldersDao;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's notice folders, fetched from the backend and kept on the device; the action finds
 * them by name.
 */
public class NoticeFolderBatchEditingFragment extends Fragment {

    /**
     * The adapter keeps a reference to this very list, so show must clear and refill it rather
     * than replace it.
     */
    protected final List<String> names = new ArrayList<>();
    protected ArrayAdapter<String> adapter;
    protected EditText etFolderName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_folders, container, false);
        etFolderName = (EditText) view.findViewById(R.id.etFolderName);
        TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
        tvAction.setText(getActionText());
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(etFolderName.getText().toString().trim());
            }
        });
        // With only a layout resource, ArrayAdapter needs item_notice_folder's root to be a
        // TextView.
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_notice_folder, names);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached folders are shown before the network replies; this relies on onCreateView having
        // already created the adapter.
        show(FoldersDao.getInstance(getContext()).queryAll());
        new DataTask<String>(getContext(), ApiUrls.getNoticeFoldersUrl(getContext()), String.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData data = (TData) result;
                // Needs result 1 and non-null data. isAdded drops a reply that arrives after the
                // fragment has left its activity, when getContext could be null.
                if (data != null && data.getResult() == 1 && data.getData() != null && isAdded()) {
                    List<Folders> folders = new Gson().fromJson((String) data.getData(), new TypeToken<List<Folders>>() {
                    }.getType());
                    FoldersDao dao = FoldersDao.getInstance(getContext());
                    // The fetched folders are saved first and then read back, so the list shows
                    // what is stored rather than the raw reply.
                    dao.saveAll(folders);
                    show(dao.queryAll());
                }
            }
        }).execute();
    }

    protected int getActionText() {
        return R.string.notice_folder_search;
    }

    protected void onAction(String name) {
        FoldersDao dao = FoldersDao.getInstance(getContext());
        // An input that is empty after trimming lists all folders; for example, "  " shows every
        // folder.
        show(name.isEmpty() ? dao.queryAll() : dao.searchByName(name));
    }

    /**
     * Changes the adapter's backing list and notifies it, so it runs on the main thread like any
     * adapter update.
     */
    protected void show(List<Folders> folders) {
        names.clear();
        for (Folders folder : folders) {
            names.add(folder.getFolderName());
        }
        adapter.notifyDataSetChanged();
    }
}
