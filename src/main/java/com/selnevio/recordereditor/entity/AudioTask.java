/*
 * Maps one row of the audio_task table through xutils column annotations, holding a recording's
 * note id, audio id, two local file paths, creation time and status number. Only the audio id,
 * both paths and the status have getters; the id, note id and creation time can only be set.
 */
package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/**
 * A recording of a note waiting to be uploaded.
 */
@Table(name = "audio_task")
public class AudioTask {
    /**
     * Generated by the database on insert (autoGen). A newly built object holds 0 here until the
     * row is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "audioId")
    private String audioId;
    @Column(name = "localFilePath")
    private String localFilePath;
    @Column(name = "localPcmFilePath")
    private String localPcmFilePath;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "statu")
    private int statu;

    public void setId(int id) {
        this.id = id;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setLocalPcmFilePath(String localPcmFilePath) {
        this.localPcmFilePath = localPcmFilePath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getLocalPcmFilePath() {
        return localPcmFilePath;
    }

    public int getStatu() {
        return statu;
    }
}
