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

    /** The discussion topics of a class. */
    public static String getDiscussListUrl(String courseId, String clazzId) {
        return MOBILE_LEARN_URL + "phone/discuss/list?courseId=" + courseId + "&clazzId=" + clazzId;
    }

    public static String getCourseKnowledgeUrl(String courseId) {
        return MOBILE_LEARN_URL + "phone/course/knowledge?courseId=" + courseId;
    }

    public static String getCourseDataListUrl(String courseId, String folderId, String keyword, int page) {
        return MOBILE_LEARN_URL + "phone/courseData/list?courseId=" + courseId + "&folderId=" + (folderId == null ? "" : folderId)
                + "&kw=" + keyword + "&page=" + page + "&pageSize=20";
    }

    public static String courseUrl() {
        return MOBILE_LEARN_URL + "phone/course/data?courseId=%s&clazzId=%s&puid=%s";
    }

    public static String userStatusUrl() {
        return MOBILE_LEARN_URL + "phone/course/userStatus";
    }

    public static String qaUrl() {
        return "https://mooc.example/qa?courseId=%s";
    }

    public static String getDeleteDataUrl() {
        return MOBILE_LEARN_URL + "phone/courseData/delete";
    }

    public static String getSortDataUrl(String dataIds) {
        return MOBILE_LEARN_URL + "phone/courseData/sort?dataIds=" + dataIds;
    }

    public static String getMoveDataUrl() {
        return MOBILE_LEARN_URL + "phone/courseData/move";
    }

    public static String getNewFolderUrl() {
        return MOBILE_LEARN_URL + "phone/courseData/newFolder";
    }

    public static final String INTRO_URL = "https://mooc.example/course/intro?courseId=%s";
    public static final String TEACHER_STATISTICS_URL = "https://mooc.example/statistics/teacher?courseId=%s&clazzId=%s&fid=%s";
    public static final String TEACHER_STATISTICS_ALT_URL = "https://mooc-alt.example/statistics/teacher?courseId=%s&clazzId=%s&fid=%s";
    public static final String STUDENT_STATISTICS_URL = "https://mooc.example/statistics/student?courseId=%s&clazzId=%s&fid=%s&puid=%s";
    public static final String STUDENT_STATISTICS_ALT_URL = "https://mooc-alt.example/statistics/student?courseId=%s&clazzId=%s&fid=%s&puid=%s";

    public static String getWorkUrl() {
        return "https://mooc.example/work/list?courseId=%s&clazzId=%s&fid=%s&puid=%s&role=%s&enc=%s";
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

    /** A course's mission pages, each filled with course id, class id, then type and puid as called. */
    public static String buildTestMissionUrl() {
        return MISSION_URL + "page/test/create?courseId=%s&classId=%s&puid=%s";
    }

    public static String buildDatumUrl() {
        return MISSION_URL + "page/datum/create?courseId=%s&classId=%s&type=%d&puid=%s";
    }

    public static String buildKnowledgeUrl() {
        return MISSION_URL + "page/knowledge/create?courseId=%s&classId=%s&puid=%s&type=%d";
    }

    public static String buildThesisUrl() {
        return MISSION_URL + "page/thesis/create?courseId=%s&classId=%s&type=%d&puid=%s";
    }

    public static String buildMissionPptUrl() {
        return MISSION_URL + "page/ppt/create?courseId=%s&classId=%s&puid=%s&type=%d";
    }

    public static String buildGradeUrl() {
        return MISSION_URL + "page/grade/create?courseId=%s&classId=%s&type=%d&puid=%s";
    }

    public static String buildGroupMissionUrl() {
        return MISSION_URL + "page/group/create?courseId=%s&classId=%s&puid=%s&type=%d";
    }

    public static String buildSelPersonUrl() {
        return MISSION_URL + "page/select/create?courseId=%s&classId=%s&type=%d&puid=%s";
    }

    public static String buildDiscussUrl() {
        return MISSION_URL + "page/discuss/create?courseId=%s&classId=%s&puid=%s&type=%d";
    }

    public static String buildPreemptiveAnswerUrl() {
        return MISSION_URL + "page/answer/create?courseId=%s&classId=%s&type=%d&puid=%s";
    }

    public static String buildSignInUrl() {
        return MISSION_URL + "page/sign/create?courseId=%s&classId=%s&puid=%s&type=%d";
    }

    public static String buildVoteUrl() {
        return MISSION_URL + "page/vote/create?courseId=%s&classId=%s&puid=%s&uid=%s&type=%d";
    }

    /** A course's missions: {"list":[{"title":..}]}. */
    public static String getCourseMissionListUrl(String courseId) {
        return MISSION_URL + "phone/mission/list?courseId=" + courseId;
    }

    /** A teacher's own mission library, as the course's list. */
    public static String getMissionLibraryUrl(String puid) {
        return MISSION_URL + "phone/mission/library?puid=" + puid;
    }

    /** The course screen's web pages: statistics (course id, class id), exams and homework (course id). */
    public static String statisticsUrl() {
        return "https://mooc.example/statistics/teacher?courseId=%s&clazzId=%s";
    }

    public static String examUrl() {
        return "https://mooc.example/exam/list?courseId=%s";
    }

    public static String homeworkUrl() {
        return "https://mooc.example/work/list?courseId=%s&role=t";
    }

    /** Whether the course's forum is open: {"result":1}. */
    public static String bbsStatusUrl(String courseId) {
        return MOBILE_LEARN_URL + "phone/course/bbsStatus?courseId=" + courseId;
    }

    /** Task sync to the classes: open 1/0 sets it ({"result":1,"msg"}), -1 asks it ({"result":1,"data":0|1}). */
    public static String bulletUrl(String courseId, int open) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/taskSync?courseId=" + courseId + "&open=" + open;
    }

    /** Hides (1) or shows (0) the course cover: {"status":true,"msg"}. */
    public static String coverHiddenUrl(String courseId, int status) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/hiddenCover?courseId=" + courseId + "&status=" + status;
    }

    /** The course's classroom sync: {"result":1,"data":{"status","inviteCode"}}. */
    public static String courseAuthorityUrl(String courseId, String puid) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/syncData?courseId=" + courseId + "&puid=" + puid;
    }

    /** Turns the classroom sync on (1) or off (0), answered as courseAuthorityUrl. */
    public static String courseSyncUrl(String courseId, String puid, int open) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/sync?courseId=" + courseId + "&puid=" + puid + "&open=" + open;
    }

    /** How tasks go out (1 to the students, 2 by QR code): {"result":1}. */
    public static String publishStateUrl(String courseId, int mode) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/setTranMode?courseId=" + courseId + "&mode=" + mode;
    }

    /** {"result":1,"data":{"activityTranMode":1}}. */
    public static String tranModeUrl(String courseId) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/getTranMode?courseId=" + courseId;
    }

    public static String teachersUrl(String courseId) {
        return MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/getTeacher?courseId=" + courseId;
    }

    /** Creates a task group (multipart: name, uid, courseId). */
    public static String createTaskGroupUrl() {
        return MISSION_URL + "gas/taskgroup/create";
    }

    public static final String CLASS_MANAGE_URL = MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/";

    /** A class as its teacher manages it; role "t" for a teacher. */
    public static String getClassManageInfoUrl(String courseId, String classId, String role) {
        return CLASS_MANAGE_URL + "getClassManageInfo?courseId=" + courseId + "&classId=" + classId + "&role=" + role;
    }

    /** The classes of the courses the user teaches: {"result":1,"list":[class...]}. */
    /** The teachers of a course: {"result":1,"list":[person...]}. */
    public static String getCourseTeachersUrl(String courseId) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/teachers?courseId=" + courseId;
    }

    public static String getMyClazzListUrl(String puid) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/myClazzList?puid=" + puid;
    }

    /** The class with its chat, board and course, as the course server gives it. */
    public static String getClazzInfoUrl(String classId) {
        return "https://course-api.example/gas/clazz?id=" + classId
                + "&fields=id,name,chatid,bbsid,course.fields(id,name,imageurl)&view=json";
    }

    /** A page of a class's students (groupId 0: all), after the cursor lastClazzPersonId. */
    public static String getStudentListUrl(String courseId, String classId, long groupId, int page, int pageSize,
                                           int showGroup, String lastClazzPersonId) {
        return CLASS_MANAGE_URL + "getStudentList?courseId=" + courseId + "&classId=" + classId + "&groupId=" + groupId
                + "&page=" + page + "&pageSize=" + pageSize + "&showGroup=" + showGroup
                + "&lastClazzPersonId=" + lastClazzPersonId;
    }

    /** The same page by score; sort 0 ascending, 1 descending. */
    public static String getStudentListByScoreUrl(String courseId, String classId, long groupId, int page, int pageSize,
                                                  String lastClazzPersonId, int sort) {
        return CLASS_MANAGE_URL + "getStudentListByScore?courseId=" + courseId + "&classId=" + classId
                + "&groupId=" + groupId + "&page=" + page + "&pageSize=" + pageSize
                + "&lastClazzPersonId=" + lastClazzPersonId + "&sort=" + sort;
    }

    public static String getSetIntegralUrl(String classId, String courseId, String puid, String uid, String integral) {
        return CLASS_MANAGE_URL + "setIntegral?classId=" + classId + "&courseId=" + courseId + "&puid=" + puid
                + "&uid=" + uid + "&integral=" + integral;
    }

    /** Multipart: uid, clazzId, score. */
    public static String getAddScoreUrl() {
        return CLASS_MANAGE_URL + "addScore";
    }

    /** Multipart: courseId, classId, personId. */
    public static String getRemoveStudentUrl() {
        return CLASS_MANAGE_URL + "deleteStudent";
    }

    /** Multipart: courseId, classId, clsInnerGroupId. */
    public static String getDismissGroupUrl() {
        return CLASS_MANAGE_URL + "dismissGroup";
    }

    /** Multipart: courseId, classId, retire. */
    public static String getRetireUrl() {
        return CLASS_MANAGE_URL + "updateClassRetire";
    }

    /** Multipart: courseId, classId, isfiled. */
    public static String getReviewUrl() {
        return CLASS_MANAGE_URL + "updateClassReview";
    }

    public static String getEnableInviteCodeUrl(String classId, int enable) {
        return CLASS_MANAGE_URL + "enableInviteCode?classId=" + classId + "&enable=" + enable;
    }

    /** Form: courseId, classId, groupName and, to rename, clsInnerGroupId. */
    public static String getSaveGroupUrl() {
        return CLASS_MANAGE_URL + "saveGroup";
    }

    /** Form: courseId, classId, clsInnerGroupId, userIds. */
    public static String getMoveToGroupUrl() {
        return CLASS_MANAGE_URL + "moveToGroup";
    }

    /** Form: courseId, name. */
    public static String getCreateClassUrl() {
        return CLASS_MANAGE_URL + "createClass";
    }

    public static String getStudentDetailUrl(String classId, String courseId, String uid, String role) {
        return CLASS_MANAGE_URL + "studentDetail?classId=" + classId + "&courseId=" + courseId + "&uid=" + uid + "&role=" + role;
    }

    public static String getStudentProfileUrl(String classId, String uid) {
        return CLASS_MANAGE_URL + "studentProfile?classId=" + classId + "&uid=" + uid;
    }

    public static String getActivityReportUrl(String classId, String puid, String courseId) {
        return CLASS_MANAGE_URL + "activityReport?classId=" + classId + "&puid=" + puid + "&courseId=" + courseId;
    }

    public static final String OFFICE_URL = "http://support.office.elnoren.com/";

    private static String officeUrl(String path, String... pairs) {
        StringBuilder url = new StringBuilder(OFFICE_URL).append(path);
        for (int i = 0; i < pairs.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(pairs[i]).append('=').append(android.net.Uri.encode(pairs[i + 1]));
        }
        return url.toString();
    }

    /** Wi-Fi the unit has for attendance: datetime, enc (signed). */
    public static String getNearWifiListUrl(String datetime, String enc) {
        return officeUrl("apis/clockin/wifiList", "datetime", datetime,
                "deptId", com.elnoren.study.account.AccountManager.getInstance().getAccount().getFid(), "sign", "officeApp", "enc", enc);
    }

    /** A user's punch records of a day: dept, uid, day, datetime, enc (signed). */
    public static String getPunchRecordsUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        return officeUrl("apis/clockin/records", "clockinDate", clockinDate, "datetime", datetime, "deptId", deptId,
                "sign", "officeApp", "uid", uid, "enc", enc);
    }

    /** The signed-in user's days of a month: yearMonth, datetime, enc (signed). */
    public static String buildSignedUrl(String yearMonth, String datetime, String enc) {
        return officeUrl("apis/clockin/monthRecords", "datetime", datetime, "sign", "officeApp",
                "uid", com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid(), "yearMonth", yearMonth, "enc", enc);
    }

    private static String[] punchParams(com.elnoren.mobile.wifi.bean.PunchRecord r, String... extra) {
        String[] base = {"address", r.getClockinAddress(), "datetime", r.getDatetime(), "deptId", r.getDeptId(),
                "duty", String.valueOf(r.getDuty()), "equipment", r.getDevice(), "lngLat", r.getLanLat(),
                "msign", r.getMsign(), "sign", "officeApp", "uid", r.getUid(), "wifiId", String.valueOf(r.getWifiId()),
                "wifiMac", r.getWifiMac(), "wifiName", r.getWifiName()};
        String[] all = java.util.Arrays.copyOf(base, base.length + extra.length);
        System.arraycopy(extra, 0, all, base.length, extra.length);
        return all;
    }

    /** A punch: the record's fields, enc (signed). */
    public static String getPunchUrl(com.elnoren.mobile.wifi.bean.PunchRecord record, String enc) {
        return officeUrl("apis/clockin/punch", punchParams(record, "automatic", String.valueOf(record.getAutomatic()), "enc", enc));
    }

    /** A punch with a photo and a remark. */
    public static String getPhotoPunchUrl(com.elnoren.mobile.wifi.bean.PunchRecord record, String enc, String attr, String objectId) {
        return officeUrl("apis/clockin/punch", punchParams(record, "automatic", String.valueOf(record.getAutomatic()),
                "attr", attr, "objectId", objectId, "enc", enc));
    }

    /** Punching a record again. */
    public static String getRepunchUrl(com.elnoren.mobile.wifi.bean.PunchRecord record, String enc) {
        return officeUrl("apis/clockin/repunch", punchParams(record, "id", String.valueOf(record.getId()), "enc", enc));
    }

    /** Punching a record again with a photo and a remark. */
    public static String getPhotoRepunchUrl(com.elnoren.mobile.wifi.bean.PunchRecord record, String enc, String attr, String objectId) {
        return officeUrl("apis/clockin/repunch", punchParams(record, "id", String.valueOf(record.getId()),
                "attr", attr, "objectId", objectId, "enc", enc));
    }

    /** Whether a Wi-Fi (by MAC) or a place (lng,lat) counts for attendance. */
    public static String getPunchStatusUrl(String deptId, String wifiMac, String latLng, String datetime, String enc)
            throws java.io.UnsupportedEncodingException {
        return OFFICE_URL + "apis/clockin/status?datetime=" + java.net.URLEncoder.encode(datetime, "UTF-8")
                + "&deptId=" + deptId + "&latLng=" + java.net.URLEncoder.encode(latLng, "UTF-8") + "&sign=officeApp"
                + "&wifiMac=" + java.net.URLEncoder.encode(wifiMac, "UTF-8") + "&enc=" + enc;
    }

    /** A class's task list page. */
    public static String getMissionListUrl(String courseId, String clazzId) {
        return MISSION_URL + "page/active/list?courseId=" + courseId + "&classId=" + clazzId;
    }

    /** The questionnaire page: course id, class id, puid, uid, type. */
    public static String getQuestionnaireUrl() {
        return MISSION_URL + "page/questionnaire/create?courseId=%s&classId=%s&puid=%s&uid=%s&type=%d";
    }

    /** A class's invite code page. */
    public static String getClassCodeUrl(String clazzId, String puid, String courseId) {
        return MISSION_URL + "page/class/code?classId=" + clazzId + "&puid=" + puid + "&courseId=" + courseId;
    }

    /** The screen control of the current class: {"result":1,"data":status}; "status=N" appended sets it. */
    public static String getScreenControlUrl() {
        com.elnoren.mobile.fanya.ClassTaskDispatcher dispatcher = com.elnoren.mobile.fanya.ClassTaskDispatcher.getInstance();
        String courseId = dispatcher.getCourseId() == null ? "" : dispatcher.getCourseId();
        String clazzId = dispatcher.getClazzId() == null ? "" : dispatcher.getClazzId();
        return MISSION_URL + "v2/apis/class/screenControl?courseId=" + courseId + "&classId=" + clazzId + "&";
    }

    /** The course's discussion topic ({"result":1} once it exists). */
    public static String getCourseTopicUrl(String courseId) {
        return "https://mooc1-api.studyhub.example/phone/course/topic?courseid=" + courseId;
    }
}
