package com.elnoren.mobile.resource;

/**
 * A cloud disk file as a resource: the content of a Resource of the cloud disk category.
 */
public class YunPan {

    private String id;
    private String name;
    private String objectId;
    private String puid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
