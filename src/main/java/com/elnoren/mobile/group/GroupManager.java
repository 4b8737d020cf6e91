package com.elnoren.mobile.group;

import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The group whose screens are open and the topics last loaded for it, kept until the user leaves
 * the group.
 */
public class GroupManager {

    private static final GroupManager instance = new GroupManager();

    private Group currentGroup;
    private final List<Topic> topics = new ArrayList<>();

    public static GroupManager getInstance() {
        return instance;
    }

    public synchronized Group getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Another group drops the topics of the previous one.
     */
    public synchronized void setCurrentGroup(Group group) {
        if (currentGroup == null || group == null || !StringUtils3.isEqual(group.getId(), currentGroup.getId())) {
            topics.clear();
        }
        currentGroup = group;
    }

    public synchronized List<Topic> getTopics() {
        return new ArrayList<>(topics);
    }

    public synchronized void setTopics(List<Topic> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
    }

    public synchronized void clear() {
        currentGroup = null;
        topics.clear();
    }
}
