package com.elnoren.mobile.group.ui;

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

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.TopicList;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The topics of the group whose "groupId" is in the arguments, one row each, loaded from the
 * group backend, under the folders of the same level; a tap opens the topic or goes into the
 * folder.
 */
public class TopicListFragment extends Fragment {

    private static final String TOPIC_LIST_URL = "http://group.api.example/apis/topic/getTopicList?groupId=";
    private static final int LOAD_TOPICS_ID = 1;
    private static final int LOAD_FOLDERS_ID = 2;
    // The "from" the topic screen gets for topics opened from this list.
    private static final int FROM_TOPIC_LIST = 0;
    private static final int REQUEST_OPEN_TOPIC = 0xff42;

    private Group group;
    private final List<Topic> topics = new ArrayList<>();
    private final List<TopicFolder> folders = new ArrayList<>();
    // The folders gone into from the top, the innermost last.
    private final ArrayList<TopicFolder> folderPath = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;

    public static TopicListFragment newInstance(Bundle args) {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The group stays the current one while its list is open; topics already loaded for it show
     * at once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getArguments() == null ? null : getArguments().getString("groupId");
        GroupManager manager = GroupManager.getInstance(getContext());
        Group current = manager.getCurrentGroup();
        if (current != null && StringUtils3.isEqual(current.getId(), groupId)) {
            group = current;
        } else {
            group = new Group();
            group.setId(groupId);
            manager.setCurrentGroup(group);
        }
        topics.addAll(manager.getTopics());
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
                if (position < folders.size()) {
                    folderPath.add(folders.get(position));
                    changeLevel();
                } else {
                    openTopic(topics.get(position - folders.size()));
                }
            }
        });
        showTopics();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils3.isEmpty(group.getId())) {
            statusView.setText(R.string.group_topic_list_failed);
            return;
        }
        loadLevel();
    }

    /**
     * The topics and folders of the innermost folder gone into (the top when none).
     */
    private void loadLevel() {
        if (topics.isEmpty()) {
            statusView.setText(R.string.loading);
        }
        String folderId = folderPath.isEmpty() ? "0" : String.valueOf(folderPath.get(folderPath.size() - 1).getId());
        Bundle args = new Bundle();
        args.putString("apiUrl", buildTopicListUrl(group.getId()) + (folderPath.isEmpty() ? "" : "&folderId=" + folderId));
        getLoaderManager().restartLoader(LOAD_TOPICS_ID, args, new TopicLoaderCallbacks());
        Bundle folderArgs = new Bundle();
        folderArgs.putString("apiUrl", buildTopicListUrl(group.getId()) + "&showFolder=1&folderId=" + folderId);
        getLoaderManager().restartLoader(LOAD_FOLDERS_ID, folderArgs, new FolderLoaderCallbacks());
    }

    /**
     * Inside a folder, back goes up one level and the screen stays; at the top it may close.
     */
    public boolean canGoBack() {
        if (folderPath.isEmpty()) {
            return true;
        }
        folderPath.remove(folderPath.size() - 1);
        changeLevel();
        return false;
    }

    private void changeLevel() {
        topics.clear();
        folders.clear();
        showTopics();
        loadLevel();
    }

    /**
     * In a folder, back closes the folder's list and goes back to the list under it.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * When the list is the first screen of its task (opened from a link), back leads to the main
     * tab instead of out of the app.
     */
    public boolean shouldOpenMainTab() {
        return getActivity() != null && getActivity().isTaskRoot();
    }

    private static String buildTopicListUrl(String groupId) {
        try {
            return TOPIC_LIST_URL + URLEncoder.encode(groupId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void openTopic(Topic topic) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", group.getId());
        bundle.putLong("topicId", topic.getId());
        bundle.putString("uuid", topic.getUuid());
        bundle.putInt("from", FROM_TOPIC_LIST);
        Intent intent = new Intent(getActivity(), TopicBodyActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS_KEY, bundle);
        startActivityForResult(intent, REQUEST_OPEN_TOPIC);
    }

    /**
     * The topic screen says whether the topic was deleted (its row goes) or edited (the level is
     * loaded again).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OPEN_TOPIC || resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle result = data.getBundleExtra(TopicBodyActivity.ARGS_KEY);
        Topic topic = result.getParcelable("topic");
        if (result.getBoolean("isDeleted")) {
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).getId() == topic.getId()) {
                    topics.remove(i);
                    break;
                }
            }
            // The list loaded before would come again when the list shows; it still holds the topic.
            getLoaderManager().destroyLoader(LOAD_TOPICS_ID);
            showTopics();
        } else if (result.getBoolean("isUpdate")) {
            loadLevel();
        }
    }

    private void showTopics() {
        List<String> rows = new ArrayList<>();
        for (TopicFolder folder : folders) {
            rows.add(folder.getName());
        }
        for (Topic topic : topics) {
            rows.add(StringUtils3.isEmpty(topic.getTitle()) ? String.valueOf(topic.getId()) : topic.getTitle());
        }
        adapter.clear();
        adapter.addAll(rows);
        statusView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The reply is a JSON list of topics; it is parsed on the loader's thread.
     */
    private final DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            if (result.getStatus() != 1) {
                return;
            }
            try {
                List<Topic> list = new Gson().fromJson(result.getRawData(), new TypeToken<List<Topic>>() {
                }.getType());
                result.setData(list == null ? new ArrayList<Topic>() : list);
            } catch (RuntimeException e) {
                result.setStatus(0);
                result.setMessage(e.getMessage());
            }
        }
    };

    private class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader<Result> loader, Result result) {
            if (result.getStatus() == 1) {
                List<Topic> loaded = (List<Topic>) result.getData();
                topics.clear();
                topics.addAll(loaded);
                if (folderPath.isEmpty()) {
                    GroupManager.getInstance(getContext()).setTopics(loaded);
                }
                statusView.setText(R.string.group_topic_list_empty);
            } else if (topics.isEmpty()) {
                statusView.setText(R.string.group_topic_list_failed);
            }
            showTopics();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * The folders of the level, {"folder_list":[{"id","name"}]}; a level without any shows none.
     */
    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int loaderId, Result result) {
                    DataParser.parseObject(context, result, TopicList.class);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            TopicList list = result.getStatus() == 1 ? (TopicList) result.getData() : null;
            folders.clear();
            if (list != null && list.getFolder_list() != null) {
                folders.addAll(list.getFolder_list());
            }
            showTopics();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
