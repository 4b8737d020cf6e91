package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A small popup over the editor showing a picture (the newest one taken) to add: a touch on it
 * hands its path to the editor's image select helper.
 */
public class EditorBar extends PopupWindow {

    public final ImageView imageView;
    private String imagePath;
    private ImageSelectHelper selectHelper;

    public EditorBar(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setContentDescription("最近的图片");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                selectHelper.onImageSelected(imagePath);
            }
        });
        setContentView(imageView);
        setWidth(200);
        setHeight(200);
    }

    public void setImageSelectHelper(ImageSelectHelper selectHelper) {
        this.selectHelper = selectHelper;
    }

    public void setImagePath(String path) {
        imagePath = path;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
