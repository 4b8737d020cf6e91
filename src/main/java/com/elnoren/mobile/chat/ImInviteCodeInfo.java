package com.elnoren.mobile.chat;

/**
 * A chat group's invite code: the IM group, the code and its QR image address.
 */
public class ImInviteCodeInfo {

    private String chatgroupId;
    private String inviteCode;
    private String code2Url;

    public String getChatgroupId() {
        return chatgroupId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }
}
