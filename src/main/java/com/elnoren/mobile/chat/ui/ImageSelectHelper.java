package com.elnoren.mobile.chat.ui;

import android.app.Activity;

/**
 * Hands the path of a picture picked for the editor to the screen's callback.
 */
public class ImageSelectHelper {

    public interface Callback {
        void onImageSelected(String picPath);
    }

    private Callback callback;

    public ImageSelectHelper(Activity activity) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onImageSelected(String picPath) {
        callback.onImageSelected(picPath);
    }
}
