package com.selnevio.recordereditor.entity;

/**
 * One item of a note: a resource put into it (its id and file name), or a comment (its type and text).
 */
public class VoiceNoteItem {
    public enum Type {
        KEYPOINT, FAVOUR, UNFAVOUR, DOUBT, TASK, PHRASE, TITLE, USER, IMAGE, VOICE, VIDEO, DOCUMENT, FOLDER, NOTE, OTHER
    }

    private String id;
    private String fileContent;
    private Type fileType;
    private String resId;
    private String fileName;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public Type getFileType() {
        return fileType;
    }

    public void setFileType(Type fileType) {
        this.fileType = fileType;
    }
}
