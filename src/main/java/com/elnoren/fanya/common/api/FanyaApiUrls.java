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
}
