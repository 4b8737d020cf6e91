/*
 * Dialog for a punch with a photo: it shows an optional message, a photo slot and a remark field.
 * Clicks on the photo, take-photo, delete, cancel and confirm views all go to the one listener
 * passed through the builder, and the caller tells them apart by view id. The caller sets or
 * clears the bitmap and reads hasPhoto and getRemark when it handles confirm. The delete icon is
 * visible only while a photo is set.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 拍照打卡框：提示、照片、备注；各按钮交给调用方的监听
 */
public class PhotoDialog extends Dialog {

    private final ImageView photoIv;
    private final View deleteIv;
    private final EditText remarkEt;
    private boolean hasPhoto;

    private PhotoDialog(PhotoDialogBuilder builder) {
        super(builder.context);
        setContentView(R.layout.dialog_wifi_photo_punch);
        photoIv = (ImageView) findViewById(R.id.show_head_icon_iv);
        deleteIv = findViewById(R.id.delete_iv);
        remarkEt = (EditText) findViewById(R.id.remarkEt);
        // data can be any object, and its toString() becomes the message text; without data, the
        // layout's own text stays.
        if (builder.data != null) {
            ((TextView) findViewById(R.id.messageTv)).setText(builder.data.toString());
        }
        for (int id : new int[]{R.id.show_head_icon_iv, R.id.take_photo_iv, R.id.delete_iv, R.id.tv_cancel, R.id.tv_confirm}) {
            findViewById(id).setOnClickListener(builder.listener);
        }
        // Starts in a known empty state: hasPhoto is false and the delete icon is hidden.
        clearPhoto();
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public void setPhoto(Bitmap bitmap) {
        // A null bitmap counts as no photo. hasPhoto and the delete icon's visibility both follow
        // that flag, which is how clearPhoto works.
        hasPhoto = bitmap != null;
        photoIv.setImageBitmap(bitmap);
        deleteIv.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
    }

    public void clearPhoto() {
        setPhoto(null);
    }

    public String getRemark() {
        return remarkEt.getText().toString();
    }

    /**
     * 大图查看照片
     */
    public void showPhoto(Context context, String path) {
        Dialog dialog = new Dialog(context);
        ImageView imageView = new ImageView(context);
        // Decodes the file at full size on the calling thread. decodeFile returns null for an
        // unreadable path, which leaves the image empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        // Tapping the image closes this viewer, which is a separate dialog and leaves the punch
        // dialog's photo as it was.
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.show();
    }

    public static class PhotoDialogBuilder {
        private final Context context;
        private final View.OnClickListener listener;
        private Object data;

        public PhotoDialogBuilder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public PhotoDialogBuilder setData(Object data) {
            this.data = data;
            return this;
        }

        public PhotoDialog build() {
            return new PhotoDialog(this);
        }
    }
}
