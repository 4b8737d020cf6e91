/*
 * Sends text through the system chooser. The Builder collects the activity, the content type
 * (text/plain unless set), the text and the chooser title, and build copies them into final
 * fields. share then starts an ACTION_SEND intent wrapped in a chooser with that title.
 */
package com.selnevio.files;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the system's share sheet.
 */
public class ShareHelper {
    private final Activity activity;
    private final String contentType;
    private final String text;
    private final String title;

    private ShareHelper(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        text = builder.text;
        title = builder.title;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Does exactly what share does.
     */
    public void shareBySystem() {
        share();
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "text/plain";
        private String text;
        private String title;

        /**
         * The activity is required and starts the chooser; text and title stay null unless set.
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareHelper build() {
            return new ShareHelper(this);
        }
    }
}
