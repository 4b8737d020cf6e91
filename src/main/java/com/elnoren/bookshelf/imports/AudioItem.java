/*
 * A mutable record of one audio file holding its id, title, arrtist, album, url, name, size and
 * duration. Each field has its own setter and stays null or 0 until set. None of the setters
 * validates its value.
 */
package com.elnoren.bookshelf.imports;

/**
 * An audio file of the device's media store.
 */
public class AudioItem {

    private long id;
    private String title;
    private String arrtist;
    private String album;
    private String url;
    private String name;
    private long size;
    private long duration;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArrtist(String arrtist) {
        this.arrtist = arrtist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
