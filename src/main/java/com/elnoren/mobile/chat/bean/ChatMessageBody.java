package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * One message to send to a chat: its body (text or image) and its type. Parcelled as its type and
 * its text or image path.
 */
public class ChatMessageBody implements Parcelable {

    private EMMessageBody messageBody;
    private EMMessage.Type type;

    public ChatMessageBody() {
    }

    protected ChatMessageBody(Parcel in) {
        String typeName = in.readString();
        String value = in.readString();
        type = typeName == null ? null : EMMessage.Type.valueOf(typeName);
        if (type == EMMessage.Type.TXT) {
            messageBody = new EMTextMessageBody(value);
        } else if (type == EMMessage.Type.IMAGE && value != null) {
            messageBody = new EMImageMessageBody(new java.io.File(value));
        }
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        if (messageBody instanceof EMTextMessageBody) {
            dest.writeString(((EMTextMessageBody) messageBody).getMessage());
        } else if (messageBody instanceof EMFileMessageBody) {
            dest.writeString(((EMFileMessageBody) messageBody).getLocalUrl());
        } else {
            dest.writeString(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessageBody> CREATOR = new Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel in) {
            return new ChatMessageBody(in);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
