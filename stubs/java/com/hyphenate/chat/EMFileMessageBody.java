// Part of the plain stand-in for the Hyphenate IM SDK (not served here): the body of a message with
// a file, kept at a local path and, once sent, at a remote URL.
package com.hyphenate.chat;

public abstract class EMFileMessageBody extends EMMessageBody {

    private String localUrl;
    private String remoteUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
