/*
 * Plain holder for one home-screen row as HomeResourceDao writes it. The user, catalogue and key
 * identify the entry, resourceJson carries its content as text, and updateTime goes into the
 * integer update_time column.
 */
package com.elnoren.mobile.resource.home;

/**
 * A resource kept on a user's home screen: its catalogue, key and JSON, and when it changed.
 */
public class HomeResource {

    private String userId;
    /**
     * A long stored as-is in update_time; its unit is whatever the caller sets.
     */
    private long updateTime;
    private String cataid;
    private String key;
    private String resourceJson;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }
}
