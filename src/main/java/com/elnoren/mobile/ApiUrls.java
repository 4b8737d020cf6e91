package com.elnoren.mobile;

/**
 * Addresses of the app's own backend pages and services.
 */
public class ApiUrls {

    public static final String HOME_URL = "http://home.example/";

    public static String getDoodleUrl() {
        return HOME_URL + "apis/doodle/getDoodle";
    }

    public static String getSignUpUrl() {
        return HOME_URL + "account/signup";
    }
}
