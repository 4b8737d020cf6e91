/*
 * Lets the user rotate or crop an image named by the "path" extra, or send it to an external crop
 * activity, then save it to the gallery and return the saved path to the caller. loadImage decodes
 * a remote URL or a local file into a Bitmap on a worker thread through Glide, then posts it to
 * the UI thread, where originalBitmap, editedBitmap and initialBitmap all start as that same
 * bitmap. Rotating and in-view cropping put a candidate in editedBitmap. Confirm commits it to
 * originalBitmap and cancel discards it, while the external crop result replaces originalBitmap
 * directly in onActivityResult. Saving compares originalBitmap with initialBitmap and, when they
 * differ, writes the file and finishes with result code 2 carrying itemId and savePath.
 */
package com.selnevio.recordereditor.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.selnevio.core.views.CropImage.CropImageView;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.GalleryHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

@Route(path = "/recordereditor/activity/ImageEditActivity")
public class ImageEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * imageView shows the committed bitmap or the rotation preview, while rotatingImageView is the
     * tap target that advances the angle in rotate mode.
     */
    private ImageView imageView, rotatingImageView;
    private Button rotateButton, cutButton, correctionButton, confirmButton, cancelButton;
    private TextView saveTextView;
    private TextView titleTextView;
    private LinearLayout editOptionLayout, savePartLayout, backLayout;
    private CropImageView cropImageView;
    /**
     * originalBitmap is the committed image, editedBitmap is the uncommitted preview of the
     * current mode, and initialBitmap is the bitmap as first loaded, kept so save can tell whether
     * anything changed.
     */
    private Bitmap originalBitmap, editedBitmap, initialBitmap;
    private String imagePath, itemId;
    private LoadingDialog loadingDialog;
    /**
     * Angle in degrees applied to originalBitmap for the preview; it is reset to 0 on entering
     * rotate mode and stepped by 90 on each tap.
     */
    private int rotation = 0;
    /**
     * Set only by a successful save from the save button; the back button returns it to the caller
     * when it is non-empty.
     */
    private String savePath;
    /**
     * Destination for the external crop activity, built once per activity instance from the
     * external storage root and the construction time in milliseconds, so repeated corrections in
     * one instance write to the same file.
     */
    private String outputUriString = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".png";
    private Uri outputUri = Uri.parse(outputUriString);

    /**
     * initViews must run before loadImage because the load callbacks use loadingDialog and
     * imageView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        initViews();
        loadImage();
    }

    /**
     * Broadcasts ACTION_ACTIVITY_RESUME every time this screen returns to the foreground, for
     * receivers registered for that action.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent resumeIntent = new Intent();
        resumeIntent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(resumeIntent);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        // Shown before loading starts and dismissed when loading succeeds or fails.
        loadingDialog.show();
        cancelButton = findViewById(R.id.bt_cancel);
        confirmButton = findViewById(R.id.bt_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        savePartLayout = findViewById(R.id.ll_save_part);
        editOptionLayout = findViewById(R.id.ll_edit_option);
        saveTextView = findViewById(R.id.tv_save);
        rotateButton = findViewById(R.id.bt_rotating);
        cutButton = findViewById(R.id.bt_cut);
        correctionButton = findViewById(R.id.bt_correction);
        titleTextView = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.iv_image_view);
        backLayout = findViewById(R.id.top_menu_back);
        cropImageView = findViewById(R.id.civ_image_view);
        rotatingImageView = findViewById(R.id.iv_rotating);
        rotatingImageView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        correctionButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // The caller must supply a "path" extra, since it is lowercased below without a null
        // check.
        imagePath = getIntent().getStringExtra("path");
        itemId = getIntent().getStringExtra("itemId");
        // A prefix of "http" also matches "https" addresses, so both go through loadUrl with a
        // fixed User-Agent header; every other string is treated as a local file path.
        if (imagePath.toLowerCase().startsWith("http") || imagePath.toLowerCase().startsWith("https")) {
            loadUrl(
                    new GlideUrl(imagePath, new LazyHeaders.Builder().addHeader("User-Agent", "ExampleStudy").build()),
                    new BitmapCallback() {
                        @Override
                        public void onLoaded(final Bitmap bm) {
                            // onLoaded runs on the loader thread, so field writes and view updates
                            // are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // All three fields point at one bitmap object at first, so
                                    // save finds no change until an edit replaces originalBitmap.
                                    originalBitmap = bm;
                                    editedBitmap = bm;
                                    initialBitmap = bm;
                                    Glide.with(ImageEditActivity.this)
                                            .load(originalBitmap)
                                            .into(imageView);
                                    // The downloaded image is also written to the gallery at
                                    // quality 100 and imagePath is repointed at that file, which
                                    // gives getImageUri a local file name to look up; if saving
                                    // returns an empty path, imagePath stays the URL.
                                    String filePath = GalleryHelper.saveBitmap(originalBitmap, 100);
                                    if (!TextUtils.isEmpty(filePath)) {
                                        GalleryHelper.notifyGallery(ImageEditActivity.this, filePath);
                                        imagePath = filePath;
                                    }
                                    loadingDialog.dismiss();
                                }
                            });

                        }
                    });
        } else {
            File f = new File(imagePath);
            // A missing local file closes the screen at once through onLoadFailed.
            if (f.exists()) {
                loadFile(
                        f,
                        new BitmapCallback() {
                            @Override
                            public void onLoaded(final Bitmap bm) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        originalBitmap = bm;
                                        editedBitmap = bm;
                                        initialBitmap = bm;
                                        Glide
                                                .with(ImageEditActivity.this)
                                                .load(originalBitmap)
                                                .into(imageView);
                                        loadingDialog.dismiss();

                                    }
                                });

                            }
                        });
            } else {
                onLoadFailed();
            }
        }
    }

    /**
     * Closes the loading dialog and the screen when no image could be loaded.
     */
    private void onLoadFailed() {
        // Posted to the UI thread because the loader threads also call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 回调
     */
    interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * load bitmap from File
     */
    private void loadFile(final File file, final BitmapCallback callback) {
        // future.get() blocks until Glide finishes, so the wait happens on a new thread rather
        // than the UI thread; an interruption or a failed decode ends the screen through
        // onLoadFailed.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        FutureTarget<Bitmap> future = Glide
                                .with(ImageEditActivity.this)
                                .asBitmap()
                                .load(file)
                                .submit();
                        try {
                            Bitmap bitmap = future.get();
                            callback.onLoaded(bitmap);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        }
                    }
                })
                .start();
    }

    /**
     * load bitmap from URL
     */
    private void loadUrl(final GlideUrl url, final BitmapCallback callback) {
        // Same blocking pattern as loadFile, but the model is a GlideUrl that carries the request
        // headers.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        FutureTarget<Bitmap> future = Glide
                                .with(ImageEditActivity.this)
                                .asBitmap()
                                .load(url)
                                .submit();
                        try {
                            Bitmap bitmap = future.get();
                            callback.onLoaded(bitmap);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        }
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save) { //保存
            // sameAs compares size, config and pixels, so an image rotated a full 360 and
            // confirmed still counts as unchanged and only a tip is shown.
            if (initialBitmap.sameAs(originalBitmap)) {
                Toast.makeText(ImageEditActivity.this, getString(R.string.note_edit_save_tip), Toast.LENGTH_SHORT).show();
            } else {
                loadingDialog.show();
                // Saves synchronously on the UI thread; an empty returned path only hides the
                // dialog and leaves the user on this screen.
                savePath = GalleryHelper.saveBitmap(originalBitmap, 100);
                if (!TextUtils.isEmpty(savePath)) {
                    GalleryHelper.notifyGallery(ImageEditActivity.this, savePath);
                    Toast.makeText(ImageEditActivity.this, getString(R.string.note_detail_save_success), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("savePath", savePath);
                    // objectData is passed through unchanged from the launching intent; the back
                    // button's result does not include it.
                    intent.putExtra("objectData", getIntent().getStringExtra("objectData"));
                    setResult(2, intent);
                    finish();
                } else {
                    loadingDialog.dismiss();
                }
            }
        } else if (id == R.id.bt_rotating) { //旋转
            titleTextView.setText(getString(R.string.image_rotating));
            editOptionLayout.setVisibility(View.GONE);
            saveTextView.setVisibility(View.GONE);
            savePartLayout.setVisibility(View.VISIBLE);
            // Entering rotate mode from crop mode swaps the crop view back to the plain image
            // view.
            if (cropImageView.getVisibility() == View.VISIBLE) {
                imageView.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
            }
            rotatingImageView.setVisibility(View.VISIBLE);
            // Restarting at 0 means each angle is measured from originalBitmap as it stood when
            // rotate mode was entered.
            rotation = 0;
        } else if (id == R.id.bt_cut) { //裁剪
            titleTextView.setText(getString(R.string.image_cut));
            editOptionLayout.setVisibility(View.GONE);
            saveTextView.setVisibility(View.GONE);
            savePartLayout.setVisibility(View.VISIBLE);
            // The crop view is loaded with the committed bitmap, not with any rotation preview.
            cropImageView.setImageBitmap(originalBitmap);
            imageView.setVisibility(View.GONE);
            rotatingImageView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
        } else if (id == R.id.bt_correction) { //矫正
            titleTextView.setText(getString(R.string.image_correction));
            // getImageUri finds the MediaStore row by file name; when no row matches, nothing is
            // launched, although the title has already changed.
            Uri imageUri = getImageUri(this, imagePath);
            if (imageUri != null) {
                startCrop(imageUri);
            }
        } else if (id == R.id.top_menu_back) { //返回
            // Back sets result code 2 only after a save has happened; otherwise the activity
            // finishes with its default canceled result.
            if (!TextUtils.isEmpty(savePath)) {
                Intent intent = new Intent();
                intent.putExtra("itemId", itemId);
                intent.putExtra("savePath", savePath);
                setResult(2, intent);
            }
            finish();
        } else if (id == R.id.iv_rotating) { //旋转图片
            // Steps through 90, 180, 270 and 360, then back to 90, each time rotating
            // originalBitmap afresh rather than the last preview; for example four taps give 360
            // and a fifth gives 90.
            if (rotation == 360) {
                rotation = 90;
            } else {
                rotation = rotation + 90;
            }
            editedBitmap = rotateBitmap(originalBitmap, rotation);
            // The preview is only displayed; confirm is what makes it originalBitmap.
            Glide.with(this).load(editedBitmap).into(imageView);
        } else if (id == R.id.bt_cancel) { //取消
            titleTextView.setText(getString(R.string.image_edit));
            editOptionLayout.setVisibility(View.VISIBLE);
            savePartLayout.setVisibility(View.GONE);
            rotatingImageView.setVisibility(View.GONE);
            // Cancel discards the preview by pointing editedBitmap back at the committed bitmap.
            editedBitmap = originalBitmap;
            imageView.setImageBitmap(editedBitmap);
            imageView.setVisibility(View.VISIBLE);
            saveTextView.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
        } else if (id == R.id.bt_confirm) { //确认
            titleTextView.setText(getString(R.string.image_edit));
            editOptionLayout.setVisibility(View.VISIBLE);
            savePartLayout.setVisibility(View.GONE);
            saveTextView.setVisibility(View.VISIBLE);
            rotatingImageView.setVisibility(View.GONE);
            // In crop mode the cropped region becomes the committed bitmap; otherwise editedBitmap
            // is committed, which is the rotation preview or, if nothing was tapped,
            // originalBitmap itself.
            if (cropImageView.getVisibility() == View.VISIBLE) {
                editedBitmap = cropImageView.getCroppedImage();
                cropImageView.setVisibility(View.GONE);
                originalBitmap = editedBitmap;
                imageView.setImageBitmap(originalBitmap);
                imageView.setVisibility(View.VISIBLE);
            } else {
                originalBitmap = editedBitmap;
                imageView.setImageBitmap(originalBitmap);
                imageView.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches startCrop; the file the external activity wrote to outputUri
        // replaces both bitmaps without a confirm step. An IOException, including
        // FileNotFoundException when no file was written, is only logged.
        if (resultCode == RESULT_OK && requestCode == 3) {
            try {
                InputStream in = getContentResolver().openInputStream(outputUri);
                originalBitmap = BitmapFactory.decodeStream(in);
                editedBitmap = originalBitmap;
                imageView.setImageBitmap(originalBitmap);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //进行裁剪
    public void startCrop(Uri uri) {
        // Asks an external activity that handles the CROP action for a 2:1 crop scaled to 600x300,
        // written as PNG to outputUri instead of being returned inline, since return-data is
        // false.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        //设置要裁剪的宽高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        //这里将URI指向相应的file对象。
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, 3);
    }

    /**
     * 旋转图片
     *
     * @param bitmap 资源
     * @param degree 旋转角度
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A null source gives null instead of throwing.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        // With a matrix, createBitmap returns a new bitmap sized to the rotated bounds; for
        // example a 400x300 source rotated by 90 gives 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * 保存提示
     */
    private void showSaveDialog() {
        // Asks whether to save before leaving. Yes saves originalBitmap and sets result code 2
        // with itemId and the new path; no leaves without a result. Both choices finish the
        // activity, even when the save returned an empty path.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.note_detail_dialog_tips));
        dialog.setMessage(getString(R.string.note_edit_save_tips));
        dialog.setPositiveButton(getString(R.string.note_detail_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                d.dismiss();
                loadingDialog.show();
                String filePath = GalleryHelper.saveBitmap(originalBitmap, 100);
                if (!TextUtils.isEmpty(filePath)) {
                    GalleryHelper.notifyGallery(ImageEditActivity.this, filePath);
                    Toast.makeText(ImageEditActivity.this, getString(R.string.note_detail_save_success), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("savePath", filePath);
                    setResult(2, intent);
                }
                finish();
            }
        });
        dialog.setNegativeButton(getString(R.string.note_detail_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                d.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * 根据文件获取拍照后的uri
     */

    public Uri getImageUri(Context context, String photoPath) {
        Uri imageUri;
        // The file name is the text after the last slash, so "/a/b.png" gives "b.png"; a path with
        // no slash is used whole because lastIndexOf returns -1.
        String fileName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[]{fileName},
                null);

        // Only the first row with that display name is used, so two gallery images that share a
        // name resolve to whichever row the provider returns first.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            imageUri = ContentUris.withAppendedId(uri, id);
        } else {
            imageUri = null;
        }
        cursor.close();

        return imageUri;
    }
}
