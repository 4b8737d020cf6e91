/*
 * Carries a notice's reminder settings through Parcels: four on/off flags, one per channel, and
 * four times. setChannels sets the SMS, email and voice flags and gives their three times one
 * shared value, leaving the app flag and app time as they were. The Parcel constructor and
 * writeToParcel move all eight fields in the same order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reminders set on a notice: by SMS, email, voice call and app message (1 on, 0 off), each
 * with its time in ms.
 */
public class NoticeRemindInfo implements Parcelable {

    private int send_msg_sms;
    private int send_msg_email;
    private int send_msg_voice;
    /**
     * send_msg_app and send_app_time are set only by unparcelling; setChannels does not touch
     * them.
     */
    private int send_msg_app;
    private long send_msg_time;
    private long send_email_time;
    private long send_voice_time;
    private long send_app_time;

    public NoticeRemindInfo() {
    }

    /** Which channels remind the unread receivers (1 on), all at the given time. */
    public void setChannels(int sms, int email, int voice, long time) {
        send_msg_sms = sms;
        send_msg_email = email;
        send_msg_voice = voice;
        // Chained assignment: setChannels(1, 0, 1, t) turns on SMS and voice and sets
        // send_msg_time, send_email_time and send_voice_time all to t, including the email time
        // whose channel is off.
        send_msg_time = send_email_time = send_voice_time = time;
    }

    /**
     * Must read in writeToParcel's order (four ints, then four longs); a mismatch would swap flags
     * with one another and times with one another.
     */
    protected NoticeRemindInfo(Parcel in) {
        send_msg_sms = in.readInt();
        send_msg_email = in.readInt();
        send_msg_voice = in.readInt();
        send_msg_app = in.readInt();
        send_msg_time = in.readLong();
        send_email_time = in.readLong();
        send_voice_time = in.readLong();
        send_app_time = in.readLong();
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(send_msg_sms);
        dest.writeInt(send_msg_email);
        dest.writeInt(send_msg_voice);
        dest.writeInt(send_msg_app);
        dest.writeLong(send_msg_time);
        dest.writeLong(send_email_time);
        dest.writeLong(send_voice_time);
        dest.writeLong(send_app_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds the object through the Parcel constructor above.
     */
    public static final Creator<NoticeRemindInfo> CREATOR = new Creator<NoticeRemindInfo>() {
        @Override
        public NoticeRemindInfo createFromParcel(Parcel in) {
            return new NoticeRemindInfo(in);
        }

        @Override
        public NoticeRemindInfo[] newArray(int size) {
            return new NoticeRemindInfo[size];
        }
    };
}
