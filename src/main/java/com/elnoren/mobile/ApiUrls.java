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

    public static final String MOBILE_LEARN_URL = "https://mobilelearn.example/";

    public static final String LESSONS_URL = "https://lessons.example/";

    public static final String NOTICE_URL = "https://notice.edu-platform.example/";

    /** Reports which images are being viewed, for the classroom screen (form: jsonData). */
    public static String getReportUrl() {
        return MOBILE_LEARN_URL + "apis/screen/imgPreview/report";
    }

    /** Zooms the image on the classroom screen (form: imgUrl, zoomType 0 out / 1 in). */
    public static String getZoomUrl() {
        return MOBILE_LEARN_URL + "apis/screen/imgPreview/zoom";
    }

    /** Turns the image on the classroom screen a quarter turn (form: imgUrl). */
    public static String getRotateUrl() {
        return MOBILE_LEARN_URL + "apis/screen/imgPreview/rotate";
    }

    /** Moves the zoomed image on the classroom screen (form: imgUrl, moveType). */
    public static String getMoveUrl() {
        return MOBILE_LEARN_URL + "apis/screen/imgPreview/move";
    }

    public static String getLiveParamsUrl(String streamName, String vdoid) {
        return LESSONS_URL + "api/live/params?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid);
    }

    public static String getNoticeDetailUrl(int noticeId, String sNoticeId) {
        return NOTICE_URL + "apis/notice/getNoticeDetail?noticeId=" + noticeId
                + "&s_noticeId=" + encode(sNoticeId == null ? "" : sNoticeId);
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }
}
