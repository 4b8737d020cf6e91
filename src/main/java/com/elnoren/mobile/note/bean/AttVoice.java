package com.elnoren.mobile.note.bean;

import java.io.Serializable;

/**
 * A voice recording attached: its file on the device and, once uploaded, its id on the backend.
 */
public class AttVoice implements Serializable {

    private String objectId2;
    private String local_Path;

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }
}
