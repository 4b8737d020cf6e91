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

    public static final String CLOUD_DISK_URL = "https://clouddisk.example/";
    public static final String CLASSROOM_URL = "https://mobilelearn.example/";

    public static String getThirdDataUrl(String residOrObjectId) {
        return CLOUD_DISK_URL + "pan/thirddata?id=" + residOrObjectId;
    }

    public static String getDownUrlByResid(String puid, String resid, String token) {
        return CLOUD_DISK_URL + "pan/download?puid=" + puid + "&resid=" + resid + "&_token=" + token;
    }

    public static String getDownUrlByObjectId(String puid, String objectId, String token) {
        return CLOUD_DISK_URL + "pan/download?puid=" + puid + "&objectid=" + objectId + "&_token=" + token;
    }

    public static String getSharedDownUrl(String puid, String ownerPuid, String objectId, String resid, String token) {
        return CLOUD_DISK_URL + "pan/share/download?puid=" + puid + "&sarepuid=" + ownerPuid + "&objectid=" + objectId
                + "&resid=" + resid + "&_token=" + token;
    }

    /**
     * The path must already be URL-encoded.
     */
    public static String getFileByPathUrl(String token, String path) {
        return CLOUD_DISK_URL + "pan/file/bypath?_token=" + token + "&path=" + path;
    }

    public static String getTokenUrl() {
        return CLOUD_DISK_URL + "pan/token";
    }

    public static String getUserTokenUrl(String puid) {
        return CLOUD_DISK_URL + "pan/token?puid=" + puid;
    }

    public static String getUploadTokenUrl() {
        return CLOUD_DISK_URL + "pan/token";
    }

    public static String getCheckFileUrl(String puid, String crc, String token) {
        return CLOUD_DISK_URL + "pan/crcstatus?puid=" + puid + "&crc=" + crc + "&_token=" + token;
    }

    public static String getCopyRightUrl(String objectId) {
        return CLOUD_DISK_URL + "pan/copyright/page?objectid=" + objectId;
    }

    public static String getSaveFileUrl() {
        return CLOUD_DISK_URL + "pan/copy";
    }

    public static String getVideoUrl(String puid, String resid, String objectId, String token) {
        return CLOUD_DISK_URL + "pan/video/play?puid=" + puid + "&resid=" + resid + "&objectid=" + objectId + "&_token=" + token;
    }

    public static String getImageUrl(String objectId) {
        return CLOUD_DISK_URL + "pan/image?objectid=" + objectId;
    }

    public static String getPreviewUrl(String objectId) {
        return CLOUD_DISK_URL + "pan/preview?objectid=" + objectId;
    }

    public static String getReportUrl() {
        return CLASSROOM_URL + "screen/image/report";
    }

    public static String getZoomUrl() {
        return CLASSROOM_URL + "screen/image/zoom";
    }

    public static String getRotateUrl() {
        return CLASSROOM_URL + "screen/image/rotate";
    }

    public static String getMoveUrl() {
        return CLASSROOM_URL + "screen/image/move";
    }
}
