/*
 * Pairs an IM SDK message body with its message type for a message waiting to be sent. Parceling
 * keeps only a type name and one string, and CREATOR builds a fresh SDK body from them.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;

/**
 * One message to send to a chat: its body (text or image) and its type. It travels in a Parcel
 * as its type and the text or the image's local path.
 */
public class ChatMessageBody implements Parcelable {

    private EMMessageBody messageBody;
    private EMMessage.Type type;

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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null string, so the reader can tell it apart from any enum
        // name.
        dest.writeString(type == null ? null : type.name());
        // An image writes its local file path, any text body writes its message, and every other
        // body writes null.
        dest.writeString(type == EMMessage.Type.IMAGE ? ((EMFileMessageBody) messageBody).getLocalUrl()
                : messageBody instanceof EMTextMessageBody ? ((EMTextMessageBody) messageBody).getMessage() : null);
    }

    public static final Creator<ChatMessageBody> CREATOR = new Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel in) {
            ChatMessageBody body = new ChatMessageBody();
            String type = in.readString();
            String value = in.readString();
            body.type = type == null ? null : EMMessage.Type.valueOf(type);
            // For example, a body with type TXT and text "hi" is written as "TXT", "hi" and read
            // back as a new EMTextMessageBody("hi"). A non-image type with no text keeps a null
            // messageBody.
            if (body.type == EMMessage.Type.IMAGE) {
                body.messageBody = new EMImageMessageBody(new File(value));
            } else if (value != null) {
                body.messageBody = new EMTextMessageBody(value);
            }
            return body;
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
