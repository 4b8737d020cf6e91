package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.bean.TopicArgsBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the arguments of topics opened from outside the group screens, by topic id, until the
 * topic screen takes them.
 */
public class TopicBranchManager {

    private static final TopicBranchManager instance = new TopicBranchManager();

    private final Map<Long, TopicArgsBean> topicArgs = new HashMap<>();

    public static TopicBranchManager getInstance() {
        return instance;
    }

    public void saveTopicArgs(Context context, TopicArgsBean args) {
        topicArgs.put(args.getTopic().getId(), args);
    }

    public TopicArgsBean takeTopicArgs(long topicId) {
        return topicArgs.remove(topicId);
    }
}
