/*
 * Pairs a category's display name with its ispublic flag. Because it is Serializable, it can be
 * put into an Intent or Bundle extra.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A category of groups in the group market.
 */
public class GroupCate implements Serializable {

    private String cateName;
    private int ispublic;

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }
}
