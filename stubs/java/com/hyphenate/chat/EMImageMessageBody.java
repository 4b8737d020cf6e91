// Part of the plain stand-in for the Hyphenate IM SDK (not served here): an image message's body.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    private String thumbnailLocalPath;

    public EMImageMessageBody(File imageFile) {
        super(imageFile.getAbsolutePath());
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }
}
