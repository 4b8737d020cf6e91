/*
 * Carries one group topic between Android components as a Parcelable. Plain fields go into the
 * parcel directly. The body, the image list, the attachment list and the group are written as JSON
 * strings through JsonHelper and parsed back on read. A missing object is written as a null
 * string, so it comes back null. writeToParcel and the Parcel constructor must keep the same field
 * order and types, so a new field has to be added at the same position in both.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.common.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Topic implements Parcelable {

    private long id;
    private String title;
    private String uuid;
    private String content;
    /**
     * The topic's full body; in a parcel it travels as a JSON string.
     */
    private TopicBody topicBody;
    private List<TopicImage> content_imgs;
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
    /**
     * The owning group, parcelled as JSON text rather than as a Parcelable.
     */
    private Group group;

    public Topic() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would shift
     * every later value.
     */
    protected Topic(Parcel in) {
        id = in.readLong();
        title = in.readString();
        uuid = in.readString();
        content = in.readString();
        String body = in.readString();
        // A null string stands for "no body", matching the null that writeToParcel writes when the
        // body is absent.
        topicBody = body == null ? null : JsonHelper.getInstance().fromJson(body, TopicBody.class);
        // A null string gives a null list, not an empty one.
        content_imgs = listFromJson(in.readString(), TopicImage[].class);
        attachment = listFromJson(in.readString(), Attachment[].class);
        choice = in.readInt();
        createrId = in.readInt();
        createrName = in.readString();
        create_time = in.readLong();
        isPraise = in.readInt();
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        top = in.readInt();
        createrFacility = in.readString();
        isRepost = in.readInt();
        type = in.readInt();
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        String groupJson = in.readString();
        group = groupJson == null ? null : JsonHelper.getInstance().fromJson(groupJson, Group.class);
    }

    /**
     * Parses a JSON array and wraps it in a list; a null input or a null parse result gives null.
     */
    private static <T> List<T> listFromJson(String json, Class<T[]> type) {
        if (json == null) {
            return null;
        }
        T[] items = JsonHelper.getInstance().fromJson(json, type);
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can still add
        // or remove items.
        return items == null ? null : new ArrayList<T>(Arrays.asList(items));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(uuid);
        dest.writeString(content);
        // A missing object is written as a null string, so the reader can tell it apart from an
        // empty one.
        dest.writeString(topicBody == null ? null : JsonHelper.getInstance().toJson(topicBody));
        // Lists are written as JSON arrays so listFromJson can read them back as TopicImage[] and
        // Attachment[].
        dest.writeString(content_imgs == null ? null : JsonHelper.getInstance().toJson(content_imgs));
        dest.writeString(attachment == null ? null : JsonHelper.getInstance().toJson(attachment));
        dest.writeInt(choice);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(create_time);
        dest.writeInt(isPraise);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(top);
        dest.writeString(createrFacility);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        // The group is written last, and the Parcel constructor reads it last.
        dest.writeString(group == null ? null : JsonHelper.getInstance().toJson(group));
    }

    @Override
    public int describeContents() {
        // No file descriptors go into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Lets Android rebuild topics from a parcel, as intent extras and saved state require.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
