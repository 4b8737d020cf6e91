/*
 * Maps one row of audio_task_item: a single audio file of a note, with its audio id, local path,
 * position and status. Several rows can share one noteId, and the order column gives their
 * sequence. Only the audio id and path have getters.
 */
package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/**
 * One audio file of a note, in recording order.
 */
@Table(name = "audio_task_item")
public class AudioTaskItem {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "audioId")
    private String audioId;
    @Column(name = "localFilePath")
    private String localFilePath;
    /**
     * "order" is a reserved word in SQL, so any hand-written query against this table has to quote
     * the column name.
     */
    @Column(name = "order")
    private int order;
    @Column(name = "statu")
    private int statu;

    public void setId(int id) {
        this.id = id;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }
}
