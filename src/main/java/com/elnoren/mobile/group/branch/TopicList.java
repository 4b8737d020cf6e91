package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * One page of a group's topic list: the folders in it.
 */
public class TopicList {

    private List<TopicFolder> folder_list;

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }
}
