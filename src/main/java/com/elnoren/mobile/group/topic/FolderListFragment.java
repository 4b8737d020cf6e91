/*
 * Lists folder names in a plain list. Once the activity exists, it builds a topic list request for
 * the group and folder of the arguments. A DataLoader parses the reply into TopicList in the
 * background, and the name list is then filled from its folder_list. The folders list and the
 * adapter's names are kept in the same order, so a tap's position indexes both. A tap returns a
 * result only when the arguments carry "moveFolders", as FolderManager.startMoveFolder sets them;
 * otherwise taps do nothing.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The child folders of "folder" (the top when none) in "group". Opened to move "moveFolders", a tap
 * returns it as "selectFolder".
 */
public class FolderListFragment extends Fragment {

    /**
     * Parallel to the adapter's names: index i here is the folder shown in row i.
     */
    private final List<TopicFolder> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;

    public static FolderListFragment newInstance(Bundle args) {
        FolderListFragment fragment = new FolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        statusView = view.findViewById(R.id.tv_status);
        ListView listView = view.findViewById(R.id.lv_topics);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getArguments() != null && getArguments().containsKey("moveFolders")) {
                    // Indexing folders by the row position holds because both lists are filled in
                    // one loop in onLoadFinished.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("selectFolder", folders.get(position)));
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments count as an empty bundle, which reaches the failure text below because
        // there is no group.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Group group = args.getParcelable("group");
        TopicFolder folder = args.getParcelable("folder");
        if (group == null) {
            statusView.setText(R.string.group_topic_list_failed);
            return;
        }
        statusView.setText(R.string.loading);
        Bundle loaderArgs = new Bundle();
        // The group id is parsed as an int, so a non-numeric id throws here. The folder id is sent
        // as text, with "0" for the top level when no folder is given.
        loaderArgs.putString("apiUrl", ApiUrls.getTopicListUrl(Integer.parseInt(group.getId()),
                AccountManager.getInstance().getAccount().getUid(), "", 0, 0, 1, 1,
                folder == null ? "0" : "" + folder.getId(), ""));
        // initLoader reuses a loader already made under id 0, so after a configuration change the
        // last result is delivered again instead of a new request going out.
        getLoaderManager().initLoader(0, loaderArgs, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                DataLoader loader = new DataLoader(getContext(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int loaderId, Result result) {
                        // Runs off the main thread; onLoadFinished then reads the parsed TopicList
                        // from result.getData().
                        DataParser.parseObject(context, result, TopicList.class);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Any status other than 1, or a reply without folder_list, shows the failure text
                // and leaves the list empty.
                TopicList list = result.getStatus() == 1 ? (TopicList) result.getData() : null;
                if (list == null || list.getFolder_list() == null) {
                    statusView.setText(R.string.group_topic_list_failed);
                    return;
                }
                // Folders and their names are added in the same order, keeping the two lists
                // aligned for taps.
                folders.addAll(list.getFolder_list());
                for (TopicFolder item : folders) {
                    adapter.add(item.getName());
                }
                statusView.setVisibility(View.GONE);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * The list has no inner level to go back to.
     */
    public boolean onBackPressed() {
        return false;
    }
}
