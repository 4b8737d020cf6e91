package com.elnoren.mobile.resource;

import java.util.List;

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
    private int topsign;
    private int order;
    private List<Resource> subResource;
    private transient Object contents;

    public String getCataid() {
        return cataid;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content parsed by category (a folder, an app, a class or a course).
     */
    public Object getContents() {
        if (contents == null) {
            contents = ResourceUtils.getContent(this);
        }
        return contents;
    }

    public int getTopsign() {
        return topsign;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setContent(String content) {
        this.content = content;
        this.contents = null;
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
