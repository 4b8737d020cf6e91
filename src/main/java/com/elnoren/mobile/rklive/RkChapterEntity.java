/*
 * Carries one chapter along three paths: parsed from the chapter list, saved to and read from the
 * chapter table, and parcelled into RkDownloadService. Identity is the pair of courseId and id.
 * equals, hashCode and the download tag all use that pair, so copies from different sources
 * compare equal and map to the same task. Besides the stored fields it holds selected and enable,
 * which have no column in RkChapterTable and are used by the list adapters.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.JsonHelper;

/**
 * One chapter of a live course: as the chapter list gives it, and as tb_cc_chapter keeps its download. A download status of -1 means not downloaded.
 */
public class RkChapterEntity implements Parcelable {
    private int id;
    private int courseId;
    private String liveId;
    private String recordId;
    private String roomId;
    private String teacher;
    private String classify;
    private String timeStamp;
    private String chapterName;
    /**
     * Starts at -1, so a freshly parsed chapter is offered for download. RkDownloadService saves
     * okdownload status ordinals, which are never negative, so any saved progress takes the
     * chapter out of that state.
     */
    private int downloadStatus = -1;
    private int chapterIndex;
    /**
     * Byte counts. RkDownloadService sets both current and total to the file length when the
     * download completes.
     */
    private long currentSize;
    private long totalSize;
    private String filePath;
    private String courseName;
    private String share;
    private String expiryTime;
    /**
     * Kept in the is_start_download column. RkDownloadService sets it to 0 once the unzip
     * succeeds.
     */
    private int startDownload;
    private String downloadUrl;
    private String puid;
    private String subRoomId;
    /**
     * Set to 1 after a successful unzip. ChapterAdapter then labels the row as downloaded.
     */
    private int unzipStatus;
    /**
     * Screen state toggled by ChapterAdapter; it has no column in the chapter table.
     */
    private boolean selected;
    /**
     * Defaults to true. When false, ChapterListAdapter appends the unpacking label.
     */
    private boolean enable = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(int startDownload) {
        this.startDownload = startDownload;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    public int getUnzipStatus() {
        return unzipStatus;
    }

    public void setUnzipStatus(int unzipStatus) {
        this.unzipStatus = unzipStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The download task's tag, courseId_chapterId. */
    public String getTag() {
        // Course 12 and chapter 34 give "12_34". RkDownloadService names the zip "12_34.zip" and
        // the folder "12_34" from this tag, and splits it on "_" to find this row again.
        return courseId + "_" + id;
    }

    /** The same chapter of the same course. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RkChapterEntity)) {
            return false;
        }
        RkChapterEntity other = (RkChapterEntity) o;
        // Only the two ids count, so a row read back from the table equals the list's entry even
        // when sizes, status or selection differ. List.contains and remove rely on this.
        return id == other.id && courseId == other.courseId;
    }

    @Override
    public int hashCode() {
        // Built from the same two ids as equals, as hash-based sets and maps require. Course 12
        // and chapter 34 give 31*12+34 = 406.
        return 31 * courseId + id;
    }

    /** Travels as its JSON text. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole content is one string, which createFromParcel reads back.
        dest.writeString(JsonHelper.getInstance().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when RkDownloadService reads the chapter_info list from its start intent.
     */
    public static final Creator<RkChapterEntity> CREATOR = new Creator<RkChapterEntity>() {
        @Override
        public RkChapterEntity createFromParcel(Parcel source) {
            return JsonHelper.getInstance().fromJson(source.readString(), RkChapterEntity.class);
        }

        @Override
        public RkChapterEntity[] newArray(int size) {
            return new RkChapterEntity[size];
        }
    };
}
