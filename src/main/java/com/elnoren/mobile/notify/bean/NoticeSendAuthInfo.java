package com.elnoren.mobile.notify.bean;

/**
 * Which reminders (email, SMS, voice) the user may set on a notice: 1 shown, 0 not.
 */
public class NoticeSendAuthInfo {

    private int showEmailRemindSet;
    private int showSmsRemindSet;
    private int showVoiceRemindSet;

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public int getShowVoiceRemindSet() {
        return showVoiceRemindSet;
    }
}
