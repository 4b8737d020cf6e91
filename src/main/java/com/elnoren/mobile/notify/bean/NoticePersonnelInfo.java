package com.elnoren.mobile.notify.bean;

/**
 * One receiver of a notice in the order it was chosen: type 1 a person (puid), 2 a group
 * (circleId), 3 a department (deptId), 4 a class (clazzId), with its name.
 */
public class NoticePersonnelInfo {

    private int type;
    private String name;
    private String puid;
    private String circleId;
    private String deptId;
    private String clazzId;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }
}
