/*
 * Carries one resource's stored fields and moves through Gson (as in RecentManager) and Parcel.
 * getContents parses the raw JSON content into a typed object through ResourceContentParser on
 * first use and caches it; setContent clears that cache. contents and parent are transient, so
 * Gson skips them and the parcel code does not write them. A tree of resources goes down through
 * subResource, which is parcelled recursively.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An item of the user's resources: its category, its JSON content and its owner.
 */
public class Resource implements Parcelable {

    private String cataid;
    private String cataName;
    private String content;
    private String id;
    /**
     * RecentManager matches entries on this key to drop older copies.
     */
    private String key;
    private String owner;
    private String unitId;
    private int topsign;
    private int order;
    private long cfid;
    private String dataId;
    /** The content read as its kind's object (a folder's FolderInfo...); read on first use. */
    private transient Object contents;
    /** The folder above (null until loaded); the children of a folder. */
    private transient Resource parent;
    private List<Resource> subResource;

    public Resource() {
    }

    public String getCataid() {
        return cataid;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public Object getContents() {
        // When parsing yields null (a kind it does not handle or bad content), nothing is cached
        // and every call parses again.
        if (contents == null) {
            contents = ResourceContentParser.parse(cataid, content);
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

    /**
     * Overrides the parsed cache directly; a later setContent clears it again.
     */
    public void setContents(Object contents) {
        this.contents = contents;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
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
        // Resets the cache so the next getContents parses the new content.
        this.contents = null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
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

    /**
     * Reads in the exact order writeToParcel writes. contents and parent are not carried, so after
     * unparcelling parent is null and contents is parsed again on demand.
     */
    protected Resource(Parcel in) {
        cataid = in.readString();
        cataName = in.readString();
        content = in.readString();
        id = in.readString();
        key = in.readString();
        owner = in.readString();
        unitId = in.readString();
        cfid = in.readLong();
        dataId = in.readString();
        topsign = in.readInt();
        order = in.readInt();
        // Recurses through CREATOR for each child; a null list written by writeTypedList reads
        // back as null.
        subResource = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(cataName);
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeLong(cfid);
        dest.writeString(dataId);
        dest.writeInt(topsign);
        dest.writeInt(order);
        dest.writeTypedList(subResource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
