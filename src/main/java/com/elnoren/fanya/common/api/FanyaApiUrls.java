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

    public static final String MOBILE_LEARN_URL = "https://mobilelearn.example/";

    public static String getCourseAuthorityUrl(String courseId, String puid) {
        return MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/getAuthority?courseId=" + courseId + "&puid=" + puid;
    }

    public static String buildTeacherSettingUrl(String courseId, String personId) {
        return MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/teacherSetting?courseId=" + courseId + "&personId=" + personId;
    }

    public static String getAuthoritySettingUrl(String courseId, String personId) {
        return MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/getAuthSetting?courseId=" + courseId + "&personId=" + personId;
    }

    public static String getSaveAuthoritySettingUrl() {
        return MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/saveAuthSetting";
    }

    /**
     * Format arguments: course id, class id, puid.
     */
    public static String getCourseChapterUrl() {
        return MOBILE_LEARN_URL + "phone/course/chapters?courseId=%s&classId=%s&puid=%s";
    }

    public static String getCourseKnowledgeUrl(String courseId) {
        return MOBILE_LEARN_URL + "phone/course/knowledge?courseId=" + courseId;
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
