package com.elnoren.fanya.common.api;

public class ApiUrls {

    /** A user's head picture by the user's id. */
    public static String userAvatarUrl = "http://photo.example/p/%s_80";
}
