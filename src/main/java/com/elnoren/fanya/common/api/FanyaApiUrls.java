package com.elnoren.fanya.common.api;

public class FanyaApiUrls {

    public static final String PASSPORT_URL = "https://passport.example/";

    public static String getFeedbackUrl() {
        return "http://home.example/feedback";
    }

    public static String getForgetPasswordUrl() {
        return PASSPORT_URL + "pwd/forget?from=app";
    }

    public static String getLibraryCardLoginUrl() {
        return PASSPORT_URL + "login/librarycard";
    }

    /** Renames a class: course id, class id, name, view. */
    public static String getEditClassNameUrl() {
        return "https://mobilelearn.example/v2/apis/class/updateClassName?courseid=%s&clazzid=%s&name=%s&view=%d";
    }
}
