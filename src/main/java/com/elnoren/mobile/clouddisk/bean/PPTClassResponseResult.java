package com.elnoren.mobile.clouddisk.bean;

/**
 * The reply to starting a class with a cloud file: the page that runs the class.
 */
public class PPTClassResponseResult {

    private int result;
    private String errorMsg;
    private ClassData data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ClassData getData() {
        return data;
    }

    public static class ClassData {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
