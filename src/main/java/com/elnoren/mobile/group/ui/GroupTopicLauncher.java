package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicBranchManager;

import java.util.ArrayList;

/**
 * The body of one group topic, from the "groupId" and "topicId" of its arguments, and what the
 * topic screen hands back when it closes.
 */
public class GroupTopicLauncher extends Fragment {

    private Topic topic = new Topic();
    private String groupId;
    private boolean deleted;
    private boolean update;
    private boolean strik;
    private boolean fulash;
    private Intent overrideResult;
    private Intent alternateResult;
    private Intent extraResult;
    private ArrayList<Parcelable> moveList = new ArrayList<>();
    private ArrayList<Parcelable> folderList = new ArrayList<>();

    public static GroupTopicLauncher newInstance(Bundle args) {
        GroupTopicLauncher fragment = new GroupTopicLauncher();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupId = args.getString("groupId");
        topic.setId(args.getLong("topicId"));
        TopicArgsBean saved = TopicBranchManager.getInstance().takeTopicArgs(topic.getId());
        if (saved != null && groupId == null) {
            groupId = saved.getGroup().getId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_topic, container, false);
        ((TextView) view.findViewById(R.id.tv_topic)).setText(getString(R.string.group_topic_title, groupId, topic.getId()));
        return view;
    }

    /**
     * A search from the topic search screen opens its result page there.
     */
    public void search(String keyword) {
        if (getActivity() instanceof TopicBodySearchActivity) {
            ((TopicBodySearchActivity) getActivity()).showSearchResult(keyword);
        }
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    public boolean isDeleteTopicOnSearch() {
        return deleted;
    }

    public boolean canGoBack() {
        return true;
    }

    public boolean hasOverrideResult() {
        return overrideResult != null;
    }

    public Intent getOverrideResult() {
        return overrideResult;
    }

    public boolean hasAlternateResult() {
        return alternateResult != null;
    }

    public Intent getAlternateResult() {
        return alternateResult;
    }

    public boolean hasExtraResult() {
        return extraResult != null;
    }

    public Intent getExtraResult() {
        return extraResult;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isStrik() {
        return strik;
    }

    public ArrayList<Parcelable> getMoveList() {
        return moveList;
    }

    public boolean isFulash() {
        return fulash;
    }

    public ArrayList<Parcelable> getFolderList() {
        return folderList;
    }
}
