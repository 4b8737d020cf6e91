/*
 * Browses the user's cloud disk one folder at a time, or shows the hits of a keyword search, and
 * keeps a selection of files for the host screen. The "folders" list is a stack from the top of
 * the disk down to the folder shown: opening a folder pushes it, back pops it, and every change
 * reloads "files", the list the ArrayAdapter shows. Every request goes through a DataLoader under
 * its own id. When no token was passed, the token request runs first and its answer starts the
 * listing. Only rows that accepts lets through are kept, and subclasses can narrow that.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cloud files, one folder at a time (or the hits of a search). A folder opens in place
 * and back goes up; in edit mode 1 a file tap ticks it, at most "maxSelect"; in edit mode 0 it opens
 * the details. The disk token is fetched first when the caller gave none.
 */
public class CloudFileListFragment extends Fragment {
    private static final int LOADER_TOKEN = 0x7001;
    private static final int LOADER_LIST = 0x7002;

    /**
     * A value of 1 makes a file tap tick the file; 0 opens the file's details.
     */
    private int editMode;
    private int maxSelect;
    /**
     * A value of 1 also shows tick boxes on folder rows.
     */
    private int folderEnable;
    private List<String> supports;
    private String token;
    private String keyword;
    /**
     * Stack of opened folders with the shown one last; empty means the top of the disk.
     */
    private final List<CloudDiskFile1> folders = new ArrayList<>();
    private final List<CloudDiskFile1> files = new ArrayList<>();
    /**
     * Kept across folder changes and searches, and matched by resid rather than by object, since
     * each load parses new objects.
     */
    private final List<CloudDiskFile1> selectedFiles = new ArrayList<>();
    private ArrayAdapter<CloudDiskFile1> adapter;
    private TextView emptyView;
    private TextView pathView;

    public static CloudFileListFragment newInstance(Bundle args) {
        CloudFileListFragment fragment = new CloudFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        editMode = args.getInt("editMode", 0);
        // Ten files at most, unless the caller gives "maxSelect".
        maxSelect = args.getInt("maxSelect", 10);
        folderEnable = args.getInt("folderEnable", 0);
        supports = args.getStringArrayList("supports");
        token = args.getString("token");
        CloudDiskFile1 folder = args.getParcelable("folder");
        if (folder != null) {
            folders.add(folder);
        }
        View view = inflater.inflate(R.layout.fragment_cloud_file_list, container, false);
        emptyView = view.findViewById(R.id.tvNoDataTip);
        pathView = view.findViewById(R.id.tvPath);
        ListView listView = view.findViewById(R.id.lvFiles);
        // The adapter wraps "files" itself, so a reload only needs to refill that list and notify.
        adapter = new ArrayAdapter<CloudDiskFile1>(getContext(), R.layout.item_cloud_file, R.id.tv_name, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CloudDiskFile1 file = getItem(position);
                ((TextView) row.findViewById(R.id.tv_name)).setText(file.isIsfile() ? file.getName() : file.getName() + "/");
                CheckBox checkBox = row.findViewById(R.id.cb_selector);
                checkBox.setVisibility(editMode == 1 && (file.isIsfile() || folderEnable == 1) ? View.VISIBLE : View.GONE);
                checkBox.setChecked(isSelected(file));
                // A click listener is used rather than a checked-change listener, so the
                // setChecked call above on a recycled row does not toggle anything.
                checkBox.setOnClickListener(v -> toggle(file));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> onFileClick(files.get(position)));
        // Without a token the list waits for the token answer, and onLoaded then calls loadList.
        if (StringUtils3.isEmpty(token)) {
            load(LOADER_TOKEN, ApiUrls.getTokenUrl());
        } else {
            loadList();
        }
        return view;
    }

    private void onFileClick(CloudDiskFile1 file) {
        // Opening a folder ends any search, since a non-empty keyword would make loadList search
        // instead of listing the folder.
        if (!file.isIsfile()) {
            folders.add(file);
            keyword = null;
            loadList();
        } else if (editMode == 1) {
            toggle(file);
        } else {
            Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
            intent.putExtra("cloudFile", file);
            intent.putExtra("token", token);
            startActivity(intent);
        }
    }

    /**
     * Ticks or unticks a file (or, where folders may be picked, a folder).
     */
    private void toggle(CloudDiskFile1 file) {
        if (isSelected(file)) {
            removeSelected(file);
        } else if (selectedFiles.size() >= maxSelect) {
            // At the limit nothing is added: with maxSelect 10, the eleventh tick only shows the
            // toast.
            ToastUtil.showToast(getContext(), "最多只能选择" + maxSelect + "个文件哦");
        } else {
            selectedFiles.add(file);
        }
        adapter.notifyDataSetChanged();
        // Only a CloudSearchActivity host is told to refresh its confirm button; other hosts get
        // no call.
        if (getActivity() instanceof CloudSearchActivity) {
            ((CloudSearchActivity) getActivity()).refreshConfirmButton();
        }
    }

    private boolean isSelected(CloudDiskFile1 file) {
        for (CloudDiskFile1 f : selectedFiles) {
            if (StringUtils3.isEqual(f.getResid(), file.getResid())) {
                return true;
            }
        }
        return false;
    }

    private void removeSelected(CloudDiskFile1 file) {
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (StringUtils3.isEqual(selectedFiles.get(i).getResid(), file.getResid())) {
                // Stops at the first match. toggle adds a resid only when it is not already
                // selected, so one removal clears it.
                selectedFiles.remove(i);
                return;
            }
        }
    }

    /**
     * Whether a row is listed: every folder, and a file of a kind in "supports" (its name's
     * extension), any file when none is given.
     */
    protected boolean accepts(CloudDiskFile1 file) {
        String name = file.getName() == null ? "" : file.getName();
        // The extension is the text after the last dot, lowercased: "Notes.PDF" gives "pdf", and a
        // name with no dot is compared whole, so "README" gives "readme". Entries in supports must
        // be lowercase to match.
        return !file.isIsfile() || supports == null || supports.isEmpty()
                || supports.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    /**
     * The folder shown, null at the top of the disk.
     */
    protected CloudDiskFile1 currentFolder() {
        return folders.isEmpty() ? null : folders.get(folders.size() - 1);
    }

    /**
     * The folder opened from the top of the disk on the way to the one shown, null at the top.
     */
    protected CloudDiskFile1 topFolder() {
        return folders.isEmpty() ? null : folders.get(0);
    }

    protected String getToken() {
        return token;
    }

    public List<CloudDiskFile1> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isFinishing() {
        // True when the fragment has no activity, its activity is finishing, or the fragment is
        // being removed.
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Before the token arrives only the keyword is stored; the listing started by the token
        // answer then runs the search.
        if (!StringUtils3.isEmpty(token)) {
            loadList();
        }
    }

    public boolean canGoBack() {
        // While a keyword is set, back does not walk the folders, and onBackPressed returns false.
        return !folders.isEmpty() && StringUtils3.isEmpty(keyword);
    }

    /**
     * @return true when back went up a folder.
     */
    public boolean onBackPressed() {
        if (!canGoBack()) {
            return false;
        }
        // The shown folder is popped and the one beneath it loaded; popping the last one returns
        // to the top of the disk.
        folders.remove(folders.size() - 1);
        loadList();
        return true;
    }

    private void loadList() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A keyword wins over the folder stack, and the search URL is built without any folder.
        if (!StringUtils3.isEmpty(keyword)) {
            pathView.setText(keyword);
            load(LOADER_LIST, ApiUrls.getSearchUrl(puid, keyword, token));
        } else {
            CloudDiskFile1 folder = folders.isEmpty() ? null : folders.get(folders.size() - 1);
            pathView.setText(folder == null ? "/" : folder.getName());
            // The top of the disk is requested with an empty folder id.
            load(LOADER_LIST, ApiUrls.getFileListUrl(puid, folder == null ? "" : folder.getResid(), token));
        }
    }

    private void load(int id, String url) {
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // Destroying first makes initLoader create a new loader with these arguments, instead of
        // returning the one held under this id with its old result.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int loaderId, Bundle bundle) {
                return new DataLoader(getContext(), bundle);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // loader.getId() tells the token load from the list load, since one callbacks
                // object serves both.
                getLoaderManager().destroyLoader(loader.getId());
                onLoaded(loader.getId(), result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void onLoaded(int id, Result result) {
        try {
            // Null raw data is read as an empty object, so a failed token load shows the token
            // error and a failed list load reaches the message branch.
            JSONObject json = new JSONObject(result.getRawData() == null ? "{}" : result.getRawData());
            if (id == LOADER_TOKEN) {
                token = json.optString("_token");
                if (StringUtils3.isEmpty(token)) {
                    ToastUtil.showToast(getContext(), "token验证出错");
                } else {
                    loadList();
                }
                return;
            }
            JSONArray data = json.optJSONArray("data");
            // Both "result": true and a "data" array are required; otherwise the server's "msg" is
            // shown, or the loader's message when "msg" is empty.
            if (!json.optBoolean("result") || data == null) {
                ToastUtil.showToast(getContext(), StringUtils3.isEmpty(json.optString("msg")) ? result.getMessage() : json.optString("msg"));
                return;
            }
            List<CloudDiskFile1> list = JsonHelper.getInstance().fromJson(data.toString(), new TypeToken<List<CloudDiskFile1>>() {
            }.getType());
            // files is cleared only after the new list has parsed, so a failed load keeps the old
            // rows.
            files.clear();
            for (CloudDiskFile1 file : list) {
                if (accepts(file)) {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast(getContext(), result.getMessage());
        }
        // Reached after a list load even when it failed, so the empty tip follows the rows that
        // remain; the token branch returns before it.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
