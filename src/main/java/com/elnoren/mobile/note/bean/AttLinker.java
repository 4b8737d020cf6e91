/*
 * Holds a link attachment as a plain bean: the linked page's title, a text excerpt, an image
 * address and the page address. Each field has a getter and setter with no checks, so any of them
 * may be null.
 */
package com.elnoren.mobile.note.bean;

/**
 * A link attachment: the page's title, text, image and address.
 */
public class AttLinker {

    private String title;
    private String textContent;
    private String imgUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
