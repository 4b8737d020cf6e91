/*
 * Holds one quick phrase's text and server id, plus a selected flag for list picking. A phrase
 * built from text alone has a null phraseid until setPhraseid is called, and selected always
 * starts false.
 */
package com.selnevio.recordereditor.entity;

/**
 * A quick phrase of the user.
 */
public class PhraseBean {
    private String phraseid;
    private String content;
    private boolean selected;

    public PhraseBean() {
    }

    public PhraseBean(String content) {
        this.content = content;
    }

    public String getPhraseid() {
        return phraseid;
    }

    public void setPhraseid(String phraseid) {
        this.phraseid = phraseid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
