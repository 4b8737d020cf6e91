package com.elnoren.mobile.resource;

/**
 * An item of the user's resources: its category, its JSON content and its owner.
 */
public class Resource {

    private String cataid;
    private String cataName;
    private String content;
    private String id;
    private String key;
    private String owner;
    private String unitId;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
