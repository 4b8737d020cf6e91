/*
 * Turns the forwarded source into a QR code and shows it above the encoded text. start() passes a
 * bundle whose "forwardSource" parcelable onCreate reads. contentOf picks the text to encode, and
 * the bitmap is drawn pixel by pixel from ZXing's matrix. Blank content or any encoding error ends
 * in a toast and finish(). The layout is built in code rather than from a layout resource.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

/**
 * Shows the forwarded source as a QR code: the first picture's address in picture mode, else the
 * single attachment's share link. Without one it says so and closes.
 */
public class ForwardForQRCodeActivity extends BaseActivity {

    /**
     * Width and height in pixels of both the encoded matrix and the bitmap; the nested loops in
     * onCreate rely on the two sizes being equal.
     */
    private static final int SIZE = 480;

    /**
     * The caller's bundle must carry the source under "forwardSource"; the screen is started for a
     * result, so the caller hears back through onActivityResult with requestCode.
     */
    public static void start(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ForwardForQRCodeActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForwardParams params = getIntent().getParcelableExtra("forwardSource");
        String content = params == null ? null : contentOf(params);
        Bitmap bitmap = null;
        try {
            // Null or blank content skips encoding and leaves bitmap null, so the failure branch
            // below runs.
            if (!StringUtils3.isBlank(content)) {
                BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
                // RGB_565 has no alpha channel, which is enough for black and white modules; at
                // 480×480 with 2 bytes a pixel it takes 460,800 bytes.
                bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.RGB_565);
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            ToastUtil.showToast(this, "生成二维码失败！");
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        layout.addView(image);
        TextView text = new TextView(this);
        text.setText(content);
        layout.addView(text);
        setContentView(layout);
    }

    private static String contentOf(ForwardParams params) {
        // Mode 2 is picture mode, and only the first picture's address is encoded; a missing
        // source or an empty list gives null. Other modes need exactly one attachment, so zero or
        // several give null and no code is made.
        if (params.getForwardMode() == 2) {
            List<ForwardPictureInfo> pictures = params.getSourceData() == null ? null : params.getSourceData().getPictureInfoList();
            return pictures == null || pictures.isEmpty() ? null : pictures.get(0).getImgUrl();
        }
        List<Attachment> attachments = params.getAttachmentList();
        return attachments == null || attachments.size() != 1 ? null : ForwardHelper.getShareUrl(attachments.get(0));
    }
}
