package com.elnoren.mobile;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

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

    /** A class's invite QR code: {"data":[{"invitecode":..,"cls2dbcurl":..}]}. */
    public static String getClassQrCodeUrl(String classId) {
        return MOBILE_LEARN_URL + "v2/apis/class/getClassQrCode?clazzid=" + classId;
    }

    /** The page that starts a live in a course's class. */
    public static String buildLivePageUrl(String courseId, String classId, String puid, int type) {
        return MOBILE_LEARN_URL + "page/live/create?courseId=" + courseId + "&classId=" + classId + "&puid=" + puid + "&type=" + type;
    }

    /** A user's notices under a tag, as TeachingPlanApi.getMyNotices asks them. */
    public static String noticeListUrl(android.content.Context context, String type, int maxWidth, String kw, String tag, int page, int pageSize) {
        return NOTICE_URL + "apis/notice/myNotices?type=" + type + "&mMaxW=" + maxWidth + "&kw=" + encode(kw == null ? "" : kw) + "&tag=" + encode(tag == null ? "" : tag)
                + "&page=" + page + "&pageSize=" + pageSize;
    }

    /** Chapter numbers shown or not (multipart: courseId, isHiddenVal): {"succ":true}. */
    public static String toggleHiddenUrl() {
        return MOBILE_LEARN_URL + "phone/coursecontroller/hiddenChapterNumber";
    }

    public static String removeTeacherUrl(String courseId, String teacherId) {
        return MOBILE_LEARN_URL + "teachingClassPhoneManage/phone/deleteAssistantOrTeacher2?courseId=" + courseId + "&teacherId=" + teacherId;
    }

    /** Deletes a course: {"result":1} or {"result":0,"msg"}. */
    public static String deleteCourseUrl(String courseId, String clazzId, long folderId, int type, String enc) {
        return MOBILE_LEARN_URL + "phone/coursecontroller/deleteCourse?courseId=" + courseId + "&clazzId=" + clazzId
                + "&folderId=" + folderId + "&type=" + type + "&enc=" + enc;
    }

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

    /** The web chat page of a live that has no chat room. */
    public static String getLiveChatUrl(String streamName, String puid, String vdoid) {
        return LESSONS_URL + "live/chat?streamName=" + encode(streamName == null ? "" : streamName)
                + "&puid=" + encode(puid == null ? "" : puid) + "&vdoid=" + encode(vdoid == null ? "" : vdoid);
    }

    /** The web replay page of a live that has no chat room. */
    public static String getReplayViewerUrl(String streamName, String puid, String vdoid) {
        return LESSONS_URL + "live/replay?streamName=" + encode(streamName == null ? "" : streamName)
                + "&puid=" + encode(puid == null ? "" : puid) + "&vdoid=" + encode(vdoid == null ? "" : vdoid);
    }

    /** Reports a live (form: streamName, vdoid, puid); replies {"result":1}. */
    public static String getReportLiveUrl() {
        return LESSONS_URL + "api/live/report";
    }

    /** Whether the teacher's machine at ip shares its screen now; replies {"status":1}. */
    public static String getVerifyUrl(String ip) {
        return "http://" + ip + "/screen/verify";
    }

    /** The class hears a result of the live (form: puid, data). */
    public static String getClassLiveResultUrl() {
        return MOBILE_LEARN_URL + "apis/class/live/result";
    }

    /** Saves the record of a class's live (form: type, iclassuid, courseId, puid, resourceId). */
    public static String getSaveLiveRecordUrl() {
        return MOBILE_LEARN_URL + "apis/class/live/record";
    }

    /** Tells the class its live ended (form: iclassuid, puid). */
    public static String getClassLiveEndUrl() {
        return MOBILE_LEARN_URL + "apis/class/live/end";
    }

    /** Creates a live of the signed-in user (form: puid, showInvite, source, sourceKey); replies its params. */
    public static String getCreateLiveUrl() {
        return LESSONS_URL + "api/live/create";
    }

    /** Ends the user's own live (form: puid, streamName, vdoid). */
    public static String getCloseLiveUrl() {
        return LESSONS_URL + "api/live/close";
    }

    /** Sends a danmaku to a live's chat room (form: chatRoomId, vdoid, puid, name, content, time). */
    public static String getSendDanmakuUrl() {
        return LESSONS_URL + "api/live/danmaku/send";
    }

    /** The status of a live stream: {"status":0 not started, 1 live, 3 linking, 4 finished}. */
    public static String getLiveStatusUrl(String streamName, String vdoid) {
        return LESSONS_URL + "api/live/status?streamName=" + encode(streamName) + "&vdoid=" + encode(vdoid);
    }

    /** A viewer is watching a live stream (form: uid, puid, streamName, vdoid, courseId). */
    public static String getLiveHeartbeatUrl() {
        return LESSONS_URL + "api/live/heartbeat";
    }

    /** Creates a notice from a multipart form (see NoticeUploadTask). */
    public static String getSendNoticeUrl() {
        return NOTICE_URL + "apis/notice/createNotice";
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

    public static final String CLOUD_DISK_URL = "https://clouddisk.example/";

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

    public static String getSaveFileUrl() {
        return CLOUD_DISK_URL + "pan/copy";
    }

    public static String getVideoUrl(String puid, String resid, String objectId, String token) {
        return CLOUD_DISK_URL + "pan/video/play?puid=" + puid + "&resid=" + resid + "&objectid=" + objectId + "&_token=" + token;
    }

    public static String getVideoInfoUrl(String objectId) {
        return CLOUD_DISK_URL + "pan/video/info?objectid=" + objectId;
    }

    public static String getVideoUrlByCrc(String crc) {
        return "http://group.example/apis/video/getVideoUrl?crc=" + encode(crc);
    }

    public static String getImageUrl(String objectId) {
        return CLOUD_DISK_URL + "pan/image?objectid=" + objectId;
    }

    public static String getPreviewUrl(String objectId) {
        return CLOUD_DISK_URL + "pan/preview?objectid=" + objectId;
    }

    public static final String NOTE_URL = "https://note.example/";

    public static String getDomainUrl() {
        return NOTE_URL;
    }

    /** The versions of the user's notes changed since lastUpdateTime, one page (reply data: list, pageCount, lastUpdateTime). */
    public static String getNoteVersionsUrl(android.content.Context context, String lastUpdateTime, String page, String pageSize) {
        return NOTE_URL + "apis/note/versions?puid=" + encode(String.valueOf(com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid()))
                + "&lastUpdateTime=" + lastUpdateTime + "&page=" + page + "&pageSize=" + pageSize;
    }

    /** The user's notes (form: noteCids "a,b,"; reply data: list). */
    public static String getNotesUrl(android.content.Context context, String notebookCid, String keyword, int page, int pageSize, int contentLength) {
        return NOTE_URL + "apis/note/notes?puid=" + encode(String.valueOf(com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid()))
                + "&notebookCid=" + encode(notebookCid) + "&keyword=" + encode(keyword) + "&page=" + page
                + "&pageSize=" + pageSize + "&contentLength=" + contentLength;
    }

    /** Saves or deletes one note (query: puid, cid, version, notebookCid, top, sort, isRtf, action, delete; parts: title, content...). */
    public static String getNoteUploadUrl() {
        return NOTE_URL + "apis/note/upload";
    }

    /** Stores one note image (query: puid; part: files); replies the image records in data. */
    public static String getNoteImageUploadUrl() {
        return NOTE_URL + "apis/note/uploadImage";
    }

    /** Saves the user's notebooks (form: puid, notebooks as JSON). */
    public static String getNotebookUploadUrl() {
        return NOTE_URL + "apis/notebook/upload";
    }

    public static final String UPLOAD_URL = "https://upload.example/";

    /** Stores images (parts: files); replies their URLs in data.list, in part order. */
    public static String getImageUploadUrl(android.content.Context context) {
        return UPLOAD_URL + "apis/upload/images";
    }

    /** Stores a voice or video file (query: puid; part: file); replies its objectId. */
    public static String getAttachmentUploadUrl() {
        return UPLOAD_URL + "apis/upload/attachment";
    }

    /** Notes shared with the user (query: puid, keyword, searchType and the screen's extras; reply data.list of {title}). */
    public static String getShareNotesUrl() {
        return NOTE_URL + "apis/share/notes";
    }

    /** Work logs shared with the user, as getShareNotesUrl (startTime, endTime in ms). */
    public static String getShareLogsUrl() {
        return NOTE_URL + "apis/share/logs";
    }

    /** Shared posts, as getShareNotesUrl (keyword "a,b,"). */
    public static String getShareDynamicsUrl() {
        return NOTE_URL + "apis/share/dynamics";
    }

    /** The user's resources and folders ({"result":1,"list":[resource...]}). */
    public static String getResourceListUrl(String puid) {
        return HOME_URL + "apis/resource/list?puid=" + puid;
    }

    /** Sorts resources in a folder (multipart: cfid, upper, channelList, lower2, channelList2). */
    public static String getResourceSortUrl() {
        return HOME_URL + "apis/resource/sort";
    }

    /** Moves resources into a folder (form: cfid, resources [{cataid,key}]). */
    public static String getMoveResourceUrl() {
        return HOME_URL + "apis/resource/move";
    }

    /** Deletes resources (form: resources [{cataid,key}]). */
    public static String getDeleteResourceUrl() {
        return HOME_URL + "apis/resource/delete";
    }

    public static final String GROUP_URL = "http://group.api.example/";

    /** A group with the user's rights in it ({"result":1, ...Group}); flag picks the parts. */
    public static String getGroupInfoUrl(String groupId, String bbsId, String puid, int flag) {
        return GROUP_URL + "apis/group/getGroupInfo?groupId=" + encode(groupId == null ? "" : groupId)
                + "&bbsId=" + encode(bbsId == null ? "" : bbsId) + "&puid=" + encode(puid == null ? "" : puid) + "&flag=" + flag;
    }

    /** Joins the user to a group ({"result":1} or {"result":0,"msg":...}). */
    public static String getJoinGroupUrl(String puid, String groupId) {
        return GROUP_URL + "apis/group/joinGroup?puid=" + encode(puid == null ? "" : puid) + "&groupId=" + encode(groupId);
    }

    /** Asks the group's managers to let the user in (form: puid, groupId, reason). */
    public static String getApplyJoinGroupUrl() {
        return GROUP_URL + "apis/group/applyJoin";
    }

    /** The page that starts a live in a group. */
    public static String getLiveUrl(String puid, String uid, String groupId, int type) {
        return LESSONS_URL + "live/create?puid=" + encode(puid == null ? "" : puid) + "&uid=" + encode(uid == null ? "" : uid)
                + "&groupId=" + encode(groupId) + "&type=" + type;
    }

    public static final String RESOURCE_URL = "http://resource.example/";

    /** The children of an owner's folder ({"result":1,"data":[resource...]}); ownerType 1 is a group. */
    public static String getFolderContentUrl(int ownerType, String ownerId, long cfid) {
        return RESOURCE_URL + "apis/folder/content?ownertype=" + ownerType + "&ownerId=" + encode(ownerId) + "&cfid=" + cfid;
    }

    /** The page that imports web pages into the cloud; it returns the picks as "value". */
    public static String getWebCloudUrl() {
        return RESOURCE_URL + "page/webcloud";
    }

    /** Adds resources to an owner's folder (multipart: ownertype, ownerId, creatorId, cfid, atTop, data). */
    public static String getAddResourceUrl() {
        return RESOURCE_URL + "apis/resource/add";
    }

    public static String getDeleteFolderUrl(int ownerType, String ownerId, String folderId, int deleteContent) {
        return RESOURCE_URL + "apis/folder/delete?ownertype=" + ownerType + "&ownerId=" + encode(ownerId)
                + "&folderId=" + encode(folderId) + "&deleteContent=" + deleteContent;
    }

    public static String getDeleteResourceUrl(int ownerType, String ownerId, String resourceId, int type) {
        return RESOURCE_URL + "apis/resource/delete?ownertype=" + ownerType + "&ownerId=" + encode(ownerId)
                + "&id=" + encode(resourceId) + "&type=" + type;
    }

    /** Moves a notice (noticeId, several joined by commas) into the folder folderUuid; none: the root. */
    public static String getMoveNoticeUrl(android.content.Context context, String folderUuid, String noticeId) {
        return NOTICE_URL + "apis/notice/moveNotice?puid=" + encode(com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid())
                + "&noticeId=" + encode(noticeId) + (folderUuid == null ? "" : "&folderUuid=" + encode(folderUuid));
    }

    /** The account's notice folders: {"result":1,"data":[{"id":..,"uuid":..,"folderName":..}]}. */
    public static String getNoticeFoldersUrl(android.content.Context context) {
        return NOTICE_URL + "apis/notice/getFolders?puid=" + encode(com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid());
    }

    /** Adds a reply to a notice (query: noticeId, sid, uid, puid, replyId, uuid...; form: the content). */
    public static String getAddReplyUrl(java.util.List<org.apache.http.NameValuePair> params) {
        return NOTICE_URL + "apis/notice/addReply?" + org.apache.http.client.utils.URLEncodedUtils.format(params, "UTF-8");
    }

    /** Edits a reply of a notice (query: replyId, uid, maxW, puid). */
    public static String getEditReplyUrl(java.util.List<org.apache.http.NameValuePair> params) {
        return NOTICE_URL + "apis/notice/editReply?" + org.apache.http.client.utils.URLEncodedUtils.format(params, "UTF-8");
    }

    /** Makes a red packet (form: puid, amount, count, memberCount, attachs): {"result":1,"data":{"id":..}}. */
    public static String getRedPacketCreateUrl() {
        return HOME_URL + "apis/redpacket/create";
    }

    /** Links red packets to what they were sent with (form: redpacketAttach). */
    public static String getRedPacketAttachUrl() {
        return HOME_URL + "apis/redpacket/attach";
    }

    /** The web page that picks an attachment for the given use. */
    public static String getAttachmentToolUrl(android.content.Context context, int type) {
        return HOME_URL + "apis/attachment/tool?type=" + type;
    }

    /** The account's received (sendSign 0) or sent (1) notices: {"result":1,"data":[notice...]}. */
    public static String getNoticeListUrl(int sendSign) {
        return NOTICE_URL + "apis/notice/getNoticeList?sendSign=" + sendSign
                + "&puid=" + encode(com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid());
    }

    /** Makes a notice folder: {"result":1,"data":{"id":..,"uuid":..,"folderName":..}}. */
    public static String getCreateFolderUrl(String folderName) {
        return NOTICE_URL + "apis/notice/createFolder?folderName=" + encode(folderName)
                + "&puid=" + encode(com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid());
    }

    /** Who has not read a notice (unread 1) or has (0): {"result":1,"data":[{"name":..}]}. */
    public static String getNoticeReadersUrl(int noticeId, int unread) {
        return NOTICE_URL + "apis/notice/getReaders?noticeId=" + noticeId + "&unread=" + unread;
    }

    public static final String CONTACTS_URL = "http://learn.example/";

    /** Creates a department under the parent (replies its JSON text as data). */
    public static String getCreateDeptUrl(String name, String pid) {
        return CONTACTS_URL + "apis/dept/createDept?name=" + encode(name) + "&pid=" + encode(pid);
    }

    public static String getRenameDeptUrl(String name, String deptId) {
        return CONTACTS_URL + "apis/dept/updateDept?name=" + encode(name) + "&deptid=" + encode(deptId);
    }

    /** The members of a department, the whole organization for an empty id. */
    public static String getDeptMembersUrl(String deptId) {
        return CONTACTS_URL + "apis/dept/members?deptid=" + encode(deptId);
    }

    /** Creates a friend group (form: uid, gid, name, fids); replies it as msg. */
    public static String getCreateFriendGroupUrl() {
        return CONTACTS_URL + "apis/friendgroup/create";
    }

    public static String getRenameFriendGroupUrl(Context context, String gid, String name) {
        return CONTACTS_URL + "apis/friendgroup/rename?uid=" + encode(AccountManager.getInstance().getUid())
                + "&gid=" + encode(gid) + "&name=" + encode(name);
    }

    /** Whom the user follows (isfollower 1), or who follows the user (0). */
    public static String getFollowListUrl(String uid, int isFollower) {
        return CONTACTS_URL + "apis/follow/list?uid=" + encode(uid == null ? "" : uid) + "&isfollower=" + isFollower;
    }

    /** The user's person groups' actions: create (form: uid, name), addPersons and movePersons (form: uid, fromGid, toGid, uids). */
    public static String getPersonGroupUrl(String action) {
        return CONTACTS_URL + "apis/persongroup/" + action;
    }

    /** Sets a followed person's remark and groups (form: tid or puid, tofollowTid or tofollowPuid, alias, gnames, cgids, dgids). */
    public static String getSetRemarkUrl() {
        return CONTACTS_URL + "apis/follow/setRemark";
    }

    public static String getPersonGroupMembersUrl(String uid) {
        return CONTACTS_URL + "apis/persongroup/members?uid=" + encode(uid == null ? "" : uid);
    }

    /** The user's groups. */
    public static String getGroupListUrl(String uid) {
        return CONTACTS_URL + "apis/group/list?uid=" + encode(uid == null ? "" : uid);
    }

    /** Adds persons to a chat group (form: imGroupId, uids, phones, emails). */
    public static String getAddGroupMembersUrl() {
        return CONTACTS_URL + "apis/chat/addGroupMembers";
    }

    public static String getPersonalCategoryUrl(String puid, String type, int size, String token, int page) {
        return CLOUD_DISK_URL + "pan/category?puid=" + puid + "&type=" + type + "&size=" + size + "&page=" + page + "&_token=" + token;
    }

    public static String getGroupCategoryUrl(String puid, String type, int size, String token, int page) {
        return CLOUD_DISK_URL + "pan/group/category?puid=" + puid + "&type=" + type + "&size=" + size + "&page=" + page + "&_token=" + token;
    }

    public static String getPersonalDeleteUrl(String puid, String resid, String token) {
        return CLOUD_DISK_URL + "pan/delete?puid=" + puid + "&resids=" + resid + "&_token=" + token;
    }

    public static String getGroupDeleteUrl(String puid, String resid, String token) {
        return CLOUD_DISK_URL + "pan/group/delete?puid=" + puid + "&resids=" + resid + "&_token=" + token;
    }

    /**
     * The files of a folder; an empty folder id lists the top of the disk.
     */
    public static String getFileListUrl(String puid, String folderId, String token) {
        return CLOUD_DISK_URL + "pan/list?puid=" + puid + "&fldid=" + (folderId == null ? "" : folderId) + "&_token=" + token;
    }

    public static String getSearchUrl(String puid, String keyword, String token) {
        return CLOUD_DISK_URL + "pan/search?puid=" + puid + "&kw=" + android.net.Uri.encode(keyword) + "&_token=" + token;
    }

    public static String buildShareUrl(String puid, String resids, String shareType, String validType, String panType, String token) {
        return CLOUD_DISK_URL + "pan/share/create?puid=" + puid + "&resids=" + resids + "&sharetype=" + shareType
                + "&vt=" + validType + "&pantype=" + panType + "&_token=" + token;
    }

    public static String getCreateFolderUrl() {
        return CLOUD_DISK_URL + "pan/folder/create";
    }

    public static String getCreateSharedSubFolderUrl() {
        return CLOUD_DISK_URL + "pan/share/folder/create";
    }

    public static String getCreateShareFolderUrl() {
        return CLOUD_DISK_URL + "pan/share/create/folder";
    }

    public static String getRenameUrl() {
        return CLOUD_DISK_URL + "pan/rename";
    }

    public static String getRenameInShareUrl() {
        return CLOUD_DISK_URL + "pan/share/rename";
    }

    public static String getLegacyCreateFolderUrl() {
        return CLOUD_DISK_URL + "pan/group/folder/create";
    }

    public static String getLegacyRenameUrl() {
        return CLOUD_DISK_URL + "pan/group/rename";
    }

    public static String getMoveUrl(String puid, String resids, String folderId, String token) {
        return CLOUD_DISK_URL + "pan/move?puid=" + puid + "&resids=" + resids + "&fldid=" + folderId + "&_token=" + token;
    }

    public static final String CHAT_URL = "https://chat.example/";

    /** Creates or finds the face-to-face group of the code near the place. */
    public static String getFaceToFaceCreateGroupUrl(Context context, String code, double latitude, double longitude) {
        return CHAT_URL + "apis/facegroup/create?uid=" + AccountManager.getInstance().getAccount().getUid() + "&code=" + code
                + "&latitude=" + latitude + "&longitude=" + longitude;
    }

    public static String getFaceToFaceGroupMembersUrl(String id, int page, int pageSize) {
        return CHAT_URL + "apis/facegroup/members?id=" + id + "&page=" + page + "&pageSize=" + pageSize;
    }

    public static String getFaceToFaceJoinGroupUrl(String id, String datatype, String dataKey) {
        return CHAT_URL + "apis/facegroup/join?uid=" + AccountManager.getInstance().getAccount().getUid() + "&id=" + id
                + "&datatype=" + datatype + "&dataKey=" + dataKey;
    }

    /** Posts chat messages as one page (multipart: files, trans_info, title); the reply gives its url. */
    public static String getForwardMessageUrl(String chatId, int isGroup) {
        return CHAT_URL + "apis/forward/merge?chatId=" + chatId + "&isGroup=" + isGroup;
    }

    /** A page of a group's topics and, with showFolder 1, the child folders of folderId. */
    public static String getTopicListUrl(int groupId, String uid, String keyword, int lastId, int order, int page,
                                         int showFolder, String folderId, String lastValue) {
        return GROUP_URL + "apis/topic/getTopicList?groupId=" + groupId + "&uid=" + encode(uid == null ? "" : uid) + "&kw=" + encode(keyword)
                + "&lastId=" + lastId + "&order=" + order + "&page=" + page + "&showFolder=" + showFolder
                + "&folderId=" + encode(folderId) + "&lastValue=" + encode(lastValue);
    }

    /** Saves the order of folders; sortJson lists each folder's folder_uuid or id with its sort. */
    public static String getSortFolderUrl(String puid, String sortJson) {
        return GROUP_URL + "apis/folder/sortFolders?puid=" + encode(puid == null ? "" : puid) + "&sortJson=" + encode(sortJson);
    }

    /** A page of the users who praised a topic, after lastValue. */
    public static String getPraiseUsersUrl(long topicId, String lastValue, int pageSize, int page) {
        return GROUP_URL + "apis/topic/getPraiseUsers?topicId=" + topicId + "&lastValue=" + encode(lastValue)
                + "&pageSize=" + pageSize + "&page=" + page;
    }

    /** The replies to the user's topics, narrowed by kw: {"result":1,"list":[{"topicId","groupId","name","content"}]}. */
    public static String getReplyMeUrl(String puid, String keyword) {
        return GROUP_URL + "apis/topic/getReplyMe?puid=" + encode(puid == null ? "" : puid) + "&kw=" + encode(keyword == null ? "" : keyword);
    }

    /** The user's own replies, in the shape of getReplyMeUrl's. */
    public static String getMyReplyUrl(String puid) {
        return GROUP_URL + "apis/topic/getMyReply?puid=" + encode(puid == null ? "" : puid);
    }

    /** A group's topics waiting for a check, narrowed by kw: {"result":1,"list":[{"id","uuid","title"}]}. */
    public static String getCheckTopicListUrl(String groupId, String puid, String keyword) {
        return GROUP_URL + "apis/topic/getCheckTopicList?groupId=" + encode(groupId == null ? "" : groupId)
                + "&puid=" + encode(puid == null ? "" : puid) + "&kw=" + encode(keyword == null ? "" : keyword);
    }

    /** The flowers of the users in uids ("1,2,3"), as uid sees them. */
    public static String getUserFlowersUrl(String uid, String uids, String source) {
        return GROUP_URL + "apis/flower/getUserFlowers?uid=" + encode(uid == null ? "" : uid) + "&uids=" + encode(uids) + "&source=" + encode(source);
    }

    public static String getUpdateCourseIntroUrl() {
        return MOBILE_LEARN_URL + "phone/coursecontroller/updateCourseInfo";
    }

    /** Makes a topic folder under rootFolderId (pid); classParam is the class-group part: {"result":1,"data":{folder}}. */
    public static String getCreateTopicFolderUrl(Context context, String groupId, String folderName, int rootFolderId, String classParam) {
        return GROUP_URL + "apis/folder/createFolder?groupId=" + encode(groupId) + "&name=" + encode(folderName)
                + "&pid=" + rootFolderId + "&puid=" + encode(java.util.Objects.toString(AccountManager.getInstance().getAccount().getPuid(), ""))
                + (classParam == null ? "" : classParam);
    }

    /** Renames a topic folder: {"result":1,"data":{folder}}. */
    public static String getRenameTopicFolderUrl(Context context, String folderUuid, String folderName, String bbsid, String pid) {
        return GROUP_URL + "apis/folder/renameFolder?folderUuid=" + encode(folderUuid) + "&name=" + encode(folderName)
                + "&bbsid=" + encode(bbsid) + "&pid=" + encode(pid)
                + "&puid=" + encode(java.util.Objects.toString(AccountManager.getInstance().getAccount().getPuid(), ""));
    }

    /** Makes a resource folder (multipart: ownertype, ownerId, creatorId, cfname, pid): {"result":1,"data":{resource}}. */
    public static String getCreateResourceFolderUrl() {
        return RESOURCE_URL + "apis/folder/create";
    }

    /** Renames a resource folder (multipart: ownertype, ownerId, cfname, folderId): {"result":1,"data":{resource}}. */
    public static String getRenameResourceFolderUrl() {
        return RESOURCE_URL + "apis/folder/rename";
    }

    /** Publishes a topic (form: circleId, bbsid, puid, uid, uuid, title, content, img, attachment, folderId, tags, remind): {"result":1,"msg":..,"data":{"topicId":..}}. */
    public static String getAddTopicUrl() {
        return GROUP_URL + "apis/topic/addTopic";
    }

    /** Saves an edited topic (the publish form with topicId, maxW): {"result":1,"data":{"topicId":..,"img_data":[..]}}. */
    public static String getEditTopicUrl() {
        return GROUP_URL + "apis/topic/editTopic";
    }

    /** A topic's body, images sized to maxW: {"result":1,"data":{topic body}}. */
    public static String getTopicBodyUrl(String topicId, String uuid, String puid, int maxW) {
        return GROUP_URL + "apis/topic/getTopic?topicId=" + encode(topicId == null ? "" : topicId) + "&uuid=" + encode(uuid == null ? "" : uuid)
                + "&puid=" + encode(puid == null ? "" : puid) + "&maxW=" + maxW;
    }

    /** Deletes a topic: {"result":1,"msg":..} or {"result":0,"errorMsg":..}. */
    public static String getDeleteTopicUrl(String topicId, String uuid, String puid) {
        return GROUP_URL + "apis/topic/deleteTopic?topicId=" + encode(topicId) + "&uuid=" + encode(uuid == null ? "" : uuid)
                + "&puid=" + encode(puid == null ? "" : puid);
    }

    /** The page that takes files from a computer; it hands back the picked files' address. */
    public static String getPcFileUrl() {
        return CLOUD_DISK_URL + "pc/upload";
    }

    /** The web tools a topic attaches: a question, a link, a vote. */
    public static String getQaUrl(Context context, int appType) {
        return HOME_URL + "apis/tool/qa?appType=" + appType;
    }

    public static String getTopicLinkUrl(Context context, int appType) {
        return HOME_URL + "apis/tool/link?appType=" + appType;
    }

    public static String getVoteUrl(Context context, int appType) {
        return HOME_URL + "apis/tool/vote?appType=" + appType;
    }

    /** The sign-in page of a group. */
    public static String getSignInUrl(Context context, int appType, String bbsid, String groupId) {
        return HOME_URL + "apis/tool/signIn?appType=" + appType + "&bbsid=" + encode(bbsid) + "&groupId=" + encode(groupId);
    }

    public static final String PASSPORT_URL = "https://passport.example/";

    public static String getUpdateUserInfoUrl(java.util.List<org.apache.http.NameValuePair> params) {
        return PASSPORT_URL + "api/user/update?" + org.apache.http.client.utils.URLEncodedUtils.format(params, "UTF-8");
    }

    public static String getUpdateAccountUrl(java.util.List<org.apache.http.NameValuePair> params) {
        return PASSPORT_URL + "api/account/update?" + org.apache.http.client.utils.URLEncodedUtils.format(params, "UTF-8");
    }

    /** The classroom page of a class. */
    public static String getClassroomUrl(String clazzId) {
        return MOBILE_LEARN_URL + "page/classroom?classId=" + clazzId;
    }

    public static String getStudentFeedbackUrl(String courseId, String clazzId, String puid) {
        return MOBILE_LEARN_URL + "page/feedback/create?courseId=" + courseId + "&classId=" + clazzId + "&puid=" + puid;
    }

    public static String getClassTimerUrl(String courseId, String clazzId) {
        return MOBILE_LEARN_URL + "page/timer/create?courseId=" + courseId + "&classId=" + clazzId;
    }

    /** The page that lists files sent from a PC; its pick comes back as JSON in "value". */
    public static String getLocalPcFileUrl(String folderId, int max) {
        return CLOUD_DISK_URL + "page/pcfile/select?folderId=" + (folderId == null ? "" : folderId) + "&max=" + max;
    }

    public static String getPcUploadUrl(int type) {
        return CLOUD_DISK_URL + "page/pcupload?type=" + type;
    }

    /** A course's invite code and QR: {"data":[{"invitecode":..,"cls2dbcurl":..}]}. */
    public static String getCourseQrCodeUrl(String courseId) {
        return MOBILE_LEARN_URL + "phone/course/qrcode?courseId=" + courseId;
    }

    public static String getResourceLibUrl() {
        return MOBILE_LEARN_URL + "page/resourcelib";
    }

    /** Whether the account may send course notices (query: puid, courseType, classIds): {"result":1,"data":{..}}. */
    public static String getNoticeSendAuthUrl(Context context, String courseType, String classIds) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return NOTICE_URL + "apis/notice/sendAuth?puid=" + encode(puid == null ? "" : puid)
                + "&courseType=" + encode(courseType == null ? "" : courseType) + "&classIds=" + encode(classIds);
    }

    /** Hands a sent course notice's classes to the course side (form: puid, data). */
    public static String getNoticeSyncUrl() {
        return NOTICE_URL + "apis/notice/syncCourseNotice";
    }

    /** A notice by id and idCode, the reply as NoticeInfo in data. */
    public static String getNoticeUrl(Context context, int noticeId, String idCode, String sNoticeId, int withAttachment) {
        return NOTICE_URL + "apis/notice/getNotice?noticeId=" + noticeId + "&idCode=" + encode(idCode == null ? "" : idCode)
                + "&s_noticeId=" + encode(sNoticeId == null ? "" : sNoticeId) + "&attachment=" + withAttachment;
    }

    /** Attaches activities (votes, sign-ins...) to a sent notice (form: noticeId, attachments). */
    public static String getNoticeActivityUrl() {
        return NOTICE_URL + "apis/notice/addActivity";
    }

    /** Edits a sent notice (form: uid, noticeId, sid, title, content, letter_mode...). */
    public static String getUpdateNoticeUrl(Context context) {
        return NOTICE_URL + "apis/notice/updateNotice";
    }

    /** The web pages the notice editor's attachment panel opens, by where they start. */
    public static String getHomeUrl(Context context, int type) {
        return HOME_URL + "apis/attachment/home?type=" + type;
    }

    public static String getCourseUrl(Context context, int type) {
        return HOME_URL + "apis/attachment/course?type=" + type;
    }

    public static String getSchoolUrl(Context context, int type) {
        return HOME_URL + "apis/attachment/school?type=" + type;
    }

    public static String getMessageUrl(Context context, int type) {
        return HOME_URL + "apis/attachment/message?type=" + type;
    }

    public static String getTemplateUrl(Context context, int type) {
        return HOME_URL + "apis/attachment/template?type=" + type;
    }

    /** The page that starts a live from a notice. */
    public static String getLiveUrl(Context context, int type) {
        return LESSONS_URL + "live/create?type=" + type;
    }

    /** The account's micro courses, each as an attachment: {"result":1,"list":[attachment...]}. */
    public static String getMicroCourseListUrl() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return LESSONS_URL + "api/microcourse/list?puid=" + encode(puid == null ? "" : puid);
    }
}
