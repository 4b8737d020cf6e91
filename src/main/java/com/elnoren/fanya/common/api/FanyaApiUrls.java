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

    public static final String MISSION_URL = "https://mobilelearn.example/";

    /** The group's test page, filled with the group id. */
    public static String getTestMissionUrl() {
        return MISSION_URL + "page/test/create?groupId=%s";
    }

    /** The grade page: group id, class id, type. */
    public static String getGradeUrl() {
        return MISSION_URL + "page/grade/create?groupId=%s&classId=%s&type=%d";
    }

    /** The quick answer page: group id, type. */
    public static String getPreemptiveAnswerUrl() {
        return MISSION_URL + "page/answer/create?groupId=%s&type=%d";
    }

    /** The sign-in page: group id, puid, uid, type. */
    public static String getSignInUrl() {
        return MISSION_URL + "page/sign/create?groupId=%s&puid=%s&uid=%s&type=%d";
    }

    /** The vote page: group id, puid, uid. */
    public static String getVoteUrl() {
        return MISSION_URL + "page/vote/create?groupId=%s&puid=%s&uid=%s";
    }
}
