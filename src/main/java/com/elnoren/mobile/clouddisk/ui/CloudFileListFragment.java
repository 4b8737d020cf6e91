package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppFragment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cloud files; in edit mode (1) files are picked, at most "maxSelect", and confirming
 * returns them in "data" as "selectedCloudList".
 */
public class CloudFileListFragment extends AppFragment {

    private final List<CloudDiskFile1> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static CloudFileListFragment newInstance(Bundle args) {
        CloudFileListFragment fragment = new CloudFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_pick, container, false);
        view.findViewById(R.id.llSearch).setVisibility(View.GONE);
        boolean edit = getArguments() != null && getArguments().getInt("editMode") == 1;
        adapter = new ArrayAdapter<>(getContext(), edit ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
        listView = (ListView) view.findViewById(R.id.lvPersons);
        listView.setChoiceMode(edit ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(adapter);
        view.findViewById(R.id.btnConfirm).setVisibility(edit ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putParcelableArrayList("selectedCloudList", new ArrayList<>(getSelectedFiles()));
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("data", data));
                getActivity().finish();
            }
        });
        load();
        return view;
    }

    private void load() {
        final String url = ApiUrls.CLOUD_DISK_URL + "pan/list?puid=" + AccountManager.getInstance().getAccount().getPuid();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileList found;
                try {
                    found = new Gson().fromJson(DataLoader.load(url, null), FileList.class);
                } catch (Exception e) {
                    found = null;
                }
                final FileList list = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || list == null || list.list == null) {
                            return;
                        }
                        for (CloudDiskFile1 file : list.list) {
                            files.add(file);
                            adapter.add(file.getName());
                        }
                    }
                });
            }
        }).start();
    }

    public boolean canGoBack() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * The files checked, at most "maxSelect" of them.
     */
    public List<CloudDiskFile1> getSelectedFiles() {
        int max = getArguments() == null ? Integer.MAX_VALUE : getArguments().getInt("maxSelect", Integer.MAX_VALUE);
        List<CloudDiskFile1> selected = new ArrayList<>();
        for (int i = 0; i < files.size() && selected.size() < max; i++) {
            if (listView.isItemChecked(i)) {
                selected.add(files.get(i));
            }
        }
        return selected;
    }

    private static class FileList {
        List<CloudDiskFile1> list;
    }
}
