package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A small popup over the editor showing a picture (the newest one taken) to add.
 */
public class EditorBar extends PopupWindow {

    public final ImageView imageView;

    public EditorBar(Context context) {
        super(context);
        imageView = new ImageView(context);
        setContentView(imageView);
        setWidth(200);
        setHeight(200);
    }

    public void setImagePath(String path) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
