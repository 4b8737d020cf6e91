/*
 * Holds a topic's full body as a plain data object: text, images, attachments, author, counts and
 * flags. Only the title, text content, updateText, images and attachments have setters; the id and
 * all counts and flags can only be read. Topic writes one of these as JSON into its parcels and
 * parses it back, so this class has to survive that JSON round trip.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * The full body of a topic as the topic body request returns it.
 */
public class TopicBody {

    /**
     * There is no setter for the id, so code using this class can read it but never change it.
     */
    private long id;
    private String title;
    /**
     * The body text; setText_content replaces it.
     */
    private String text_content;
    private String updateText;
    /**
     * The same TopicImage items that Topic keeps in its own image list.
     */
    private List<TopicImage> img_data;
    /**
     * The same Attachment type that Topic keeps in its own attachment list.
     */
    private List<Attachment> attachment;
    private int choice;
    private int createrId;
    private String createrName;
    private long create_time;
    private int isPraise;
    private String photo;
    private int praise_count;
    private int reply_count;
    private int top;
    private String createrFacility;
    private int isRepost;
    private int type;
    private int readPersonCount;
    private String shareUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getChoice() {
        return choice;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public int getTop() {
        return top;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public int getType() {
        return type;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
