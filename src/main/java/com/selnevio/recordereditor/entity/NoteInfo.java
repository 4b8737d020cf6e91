package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/**
 * A note, from the backend or written on the device; kept locally by its id.
 */
@Table(name = "note_info")
public class NoteInfo implements java.io.Serializable {
    @Column(name = "noteId", isId = true)
    private String noteId;
    @Column(name = "userId")
    private String userId;
    @Column(name = "username")
    private String username;
    @Column(name = "title")
    private String title;
    @Column(name = "abstractText")
    private String abstractText;
    @Column(name = "content")
    private String content;
    @Column(name = "noteType")
    private String noteType;
    @Column(name = "courseId")
    private String classid;
    @Column(name = "objectvalue")
    private String objectvalue;
    @Column(name = "path")
    private String path;
    @Column(name = "pathId")
    private String pathId;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "updateTime")
    private String updateTime;
    @Column(name = "readnum")
    private int readnum;
    @Column(name = "commentNum")
    private int commentNum;
    @Column(name = "favoriteNum")
    private int favoriteNum;
    @Column(name = "forwardnum")
    private int forwardnum;
    @Column(name = "statu")
    private int statu;
    @Column(name = "errorCode")
    private int errorCode;
    @Column(name = "issynced")
    private boolean synced;
    @Column(name = "gps")
    private String gps;
    @Column(name = "geographyid")
    private String geographyid;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setObjectvalue(String objectvalue) {
        this.objectvalue = objectvalue;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setGeographyid(String geographyid) {
        this.geographyid = geographyid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setForwardnum(int forwardnum) {
        this.forwardnum = forwardnum;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAbstractText() {
        return abstractText;
    }

    public String getNoteType() {
        return noteType;
    }

    public String getClassid() {
        return classid;
    }

    public int getReadnum() {
        return readnum;
    }

    public boolean isSynced() {
        return synced;
    }

    /** How far the note's audio is combined, in percent; not stored. */
    private int combinePercent;
    /** Whether the note is picked in the list; not stored. */
    private boolean checked;

    public int getCombinePercent() {
        return combinePercent;
    }

    public void setCombinePercent(int combinePercent) {
        this.combinePercent = combinePercent;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
