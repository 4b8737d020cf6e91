/*
 * Describes one entry of a cloud-disk listing, built either directly or by makeBean from the
 * entry's JSON, which is kept unchanged in jsonStr. The selected flag is the only mutable field
 * and does not come from the JSON.
 */
package com.selnevio.recordereditor.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * A cloud-disk entry (file or folder) as the disk lists it; the listed JSON is kept.
 */
public class NetResource {
    private int icon;
    private String name;
    private boolean folder;
    private String resId;
    private String preview;
    private String thumbnail;
    private String jsonStr;
    private boolean selected;

    public NetResource() {
    }

    public NetResource(int icon, String name, boolean folder, String resId, String preview, String thumbnail, String jsonStr) {
        this.icon = icon;
        this.name = name;
        this.folder = folder;
        this.resId = resId;
        this.preview = preview;
        this.thumbnail = thumbnail;
        this.jsonStr = jsonStr;
    }

    /**
     * The entry of the listed JSON.
     */
    public static NetResource makeBean(String jsonStr) {
        JSONObject o = JSONObject.parseObject(jsonStr);
        // An entry counts as a folder only when the JSON has an "isfile" key whose value is false,
        // and a missing key means a file. For example, {"name":"a"} gives folder=false and
        // {"isfile":false} gives folder=true. makeBean always sets the icon to 0.
        return new NetResource(0, o.getString("name"), o.containsKey("isfile") && !o.getBooleanValue("isfile"), o.getString("resid"),
                o.getString("preview"), o.getString("thumbnail"), jsonStr);
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return folder;
    }

    public String getResId() {
        return resId;
    }

    public String getPreview() {
        return preview;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
