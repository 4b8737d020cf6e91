package com.elnoren.mobile.group.bean;

/**
 * One folder's place in a saved order: its folder_uuid, or its id when it has none.
 */
public class SortTopicFolderBean {

    private Long id;
    private String folder_uuid;
    private int sort;

    public void setId(long id) {
        this.id = id;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
