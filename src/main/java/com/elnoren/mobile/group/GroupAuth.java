/*
 * Holds nine permission flags for the signed-in user in one group. A flag absent when the object
 * is filled stays 0, which reads as not allowed. Being Serializable lets Group carry it through a
 * Parcel with writeSerializable, so any new object field must be Serializable too.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * What the signed-in user may do in a group (1 allowed, 0 not).
 */
public class GroupAuth implements Serializable {

    private int quit;
    private int addMem;
    private int dismiss;
    private int addData;
    private int addDataFolder;
    private int delData;
    private int delDataFolder;
    private int modifyDataFolder;
    private int delMem;

    public int getQuit() {
        return quit;
    }

    public int getDismiss() {
        return dismiss;
    }

    public int getAddData() {
        return addData;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public int getDelData() {
        return delData;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public int getModifyDataFolder() {
        return modifyDataFolder;
    }

    public int getAddMem() {
        return addMem;
    }

    public int getDelMem() {
        return delMem;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }
}
