/*
 * Maps one row of upload_task: a local file queued for upload under a note id and item id, with a
 * database-generated row id. Two flags record whether the file is the note's audio and whether it
 * is a part of it, and order gives its position. These three, like the id, have setters only,
 * while the note id, item id, path and status can be read back.
 */
package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/**
 * A file of a note waiting to be uploaded.
 */
@Table(name = "upload_task")
public class UploadTask {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "itemId")
    private String itemId;
    @Column(name = "localFilePath")
    private String localFilePath;
    /**
     * Both flags are false until set, including on a newly built task.
     */
    @Column(name = "noteAudioFlag")
    private boolean noteAudioFlag;
    @Column(name = "partAudio")
    private boolean partAudio;
    /**
     * "order" is a reserved word in SQL, so hand-written queries against this table have to quote
     * it.
     */
    @Column(name = "order")
    private int order;
    @Column(name = "statu")
    private int statu;

    public void setId(int id) {
        this.id = id;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setNoteAudioFlag(boolean noteAudioFlag) {
        this.noteAudioFlag = noteAudioFlag;
    }

    public void setPartAudio(boolean partAudio) {
        this.partAudio = partAudio;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }
}
