/*
 * Plain holder for a web page's title, address and logo; each field is read and written only
 * through its getter and setter, with no checks, so any of them may be null.
 */
package com.elnoren.mobile.note.bean;

/**
 * A web page attached or shared: its title and address.
 */
public class AttWebPage {

    private String title;
    private String url;
    private String logo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
