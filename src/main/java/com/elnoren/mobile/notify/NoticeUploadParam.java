/*
 * Collects everything one notice send needs as plain fields with getters and setters and no logic
 * of its own. NoticeUploadTask turns it into a multipart form through Gson, so each field's Java
 * name becomes the name of the form part that is sent. Any field left null is not sent at all,
 * because Gson skips nulls by default, while the int and long fields are always sent, as 0 if
 * never set. The two JSONArray fields and imageItems are taken out of that mapping and sent
 * separately.
 */
package com.elnoren.mobile.notify;

import com.fanzhou.common.ImageItem;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * What a new notice is sent with: the sender, the receivers (persons, groups, classes, departments,
 * copies), title, content, images, attachments and options. NoticeUploadTask posts it.
 */
public class NoticeUploadParam {

    /**
     * Renaming any field here renames the form part the backend receives, because Gson reads the
     * field names, not the getter names.
     */
    private String uid;
    private String puid;
    private String touids;
    private String topuids;
    private String uuid;
    private String tocircles;
    private String tobbsids;
    private String toclazzids;
    private String title;
    private String content;
    private String pcode;
    private String circleId;
    private String transfer;
    private String replyFloor;
    /**
     * Each int or long field is sent as its decimal text; for example, send_msg_sms set to 1 goes
     * out as the text 1.
     */
    private int send_msg_sms;
    private int send_msg_email;
    private long send_msg_time;
    private long send_email_time;
    private int send_msg_voice;
    private long send_voice_time;
    private int send_msg_app;
    private long send_app_time;
    /**
     * String fields go out as their bare text, without JSON quotes, because the task reads
     * primitives through getAsString.
     */
    private String flag;
    private String source_type;
    private String tag;
    private String moocUrl;
    private String attachments;
    private String letter_mode;
    private String orderly_receive;
    private String msg_show;
    private String push;
    private String filter;
    private int approveNoticeId;
    /**
     * JSONArray is an org.json type, not a Gson one. The task removes these two fields from the
     * Gson tree and sends each array's own toString text instead, so ids 12 and 34 go out as
     * [12,34]. A null array is not sent.
     */
    private JSONArray tozhuantiids;
    private JSONArray todeptids;
    /**
     * The map lists are not primitives, so each is sent as its JSON text; for example, one map
     * with name A goes out as [{"name":"A"}].
     */
    private List<Map<String, String>> mapList;
    private List<Map<String, String>> toccList;
    private List<Map<String, Object>> noticeTarget;
    /**
     * Only each image's path is used. Each image becomes its own part named file, in list order,
     * and the list itself is never sent as a field.
     */
    private List<ImageItem> imageItems;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTouids() {
        return touids;
    }

    public void setTouids(String touids) {
        this.touids = touids;
    }

    public String getTopuids() {
        return topuids;
    }

    public void setTopuids(String topuids) {
        this.topuids = topuids;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTocircles() {
        return tocircles;
    }

    public void setTocircles(String tocircles) {
        this.tocircles = tocircles;
    }

    public String getTobbsids() {
        return tobbsids;
    }

    public void setTobbsids(String tobbsids) {
        this.tobbsids = tobbsids;
    }

    public String getToclazzids() {
        return toclazzids;
    }

    public void setToclazzids(String toclazzids) {
        this.toclazzids = toclazzids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public String getReplyFloor() {
        return replyFloor;
    }

    public void setReplyFloor(String replyFloor) {
        this.replyFloor = replyFloor;
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMoocUrl() {
        return moocUrl;
    }

    public void setMoocUrl(String moocUrl) {
        this.moocUrl = moocUrl;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getLetter_mode() {
        return letter_mode;
    }

    public void setLetter_mode(String letter_mode) {
        this.letter_mode = letter_mode;
    }

    public String getOrderly_receive() {
        return orderly_receive;
    }

    public void setOrderly_receive(String orderly_receive) {
        this.orderly_receive = orderly_receive;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    /**
     * filter has a setter but no getter, and it is still sent, because the task reads fields, not
     * getters.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getApproveNoticeId() {
        return approveNoticeId;
    }

    public void setApproveNoticeId(int approveNoticeId) {
        this.approveNoticeId = approveNoticeId;
    }

    public JSONArray getTozhuantiids() {
        return tozhuantiids;
    }

    /**
     * Null leaves tozhuantiids out of the request; an empty array is sent as [].
     */
    public void setTozhuantiids(JSONArray tozhuantiids) {
        this.tozhuantiids = tozhuantiids;
    }

    public JSONArray getTodeptids() {
        return todeptids;
    }

    public void setTodeptids(JSONArray todeptids) {
        this.todeptids = todeptids;
    }

    public List<Map<String, String>> getMapList() {
        return mapList;
    }

    /**
     * The lists are stored as passed and only read when the task runs, so changes made to them
     * before then are what gets sent.
     */
    public void setMapList(List<Map<String, String>> mapList) {
        this.mapList = mapList;
    }

    public List<Map<String, String>> getToccList() {
        return toccList;
    }

    public void setToccList(List<Map<String, String>> toccList) {
        this.toccList = toccList;
    }

    public List<Map<String, Object>> getNoticeTarget() {
        return noticeTarget;
    }

    /**
     * The values here are Objects, so Gson writes nested maps, lists and numbers inside them by
     * their runtime type and keeps their JSON shape.
     */
    public void setNoticeTarget(List<Map<String, Object>> noticeTarget) {
        this.noticeTarget = noticeTarget;
    }

    /**
     * Null means no images, and an empty list also sends none.
     */
    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }
}
