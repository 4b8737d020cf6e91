/*
 * Helpers for uploading note images to the image upload URL, with NoteImageDao keeping each local
 * path's upload URL so unchanged files are not sent twice. uploadNoteImages sends NoteImage
 * records with one request per file. uploadImages hands a path list to ImageListUploadTask, and
 * uploadBitmap hands a bitmap to BitmapUploadTask; all three run on the executor from
 * ExecutorProvider. Those tasks call back into prepareNoteImages, fillImageUrls,
 * createBodyFromPath and createBody. Files are prepared by a bounds-first sampled decode, then
 * scaling so the shorter side is at most MAX_IMAGE_SIZE, then JPEG compression.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elnoren.core.util.ConvertUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.upload.entity.MultipartEntity2;
import com.elnoren.video.util.Logger;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TDataList;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.Http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NoteImageUtils {
    /**
     * Upper bound, in pixels, for the shorter side of an uploaded image.
     */
    private static final int MAX_IMAGE_SIZE = 720;
    private static Executor executor = ExecutorProvider.getExecutor();

    public interface UploadCallback {
        void onSuccess(List<String> imageUrls);
        void onError(String error);
    }

    public static void uploadNoteImages(final Context context, final List<NoteImage> images, final UploadCallback callback) {
        // A null or empty list is reported through onError right away on the calling thread,
        // without starting a task.
        if (images == null || images.isEmpty()) {
            if (callback != null) {
                callback.onError("图片列表为空");
            }
            return;
        }
        new AsyncTask<Void, Integer, TDataList<NoteImage>>() {
            @Override
            protected TDataList<NoteImage> doInBackground(Void... voids) {
                TDataList<NoteImage> result = null;
                // Images are uploaded one after another. Failures are not returned here; they show
                // up as a record left without an image URL.
                for (NoteImage image : images) {
                    uploadNoteImage(context, image);
                }
                return result;
            }

            @Override
            protected void onPostExecute(TDataList<NoteImage> result) {
                notifyResult(result);
            }

            // Success needs every image to carry a URL. The first image without one ends the check
            // with a single onError call; otherwise onSuccess gets the URLs in input order.
            protected void notifyResult(TDataList<NoteImage> result) {
                if (callback != null) {
                    List<String> imageUrls = new ArrayList<>();
                    for (NoteImage image : images) {
                        if (TextUtils.isEmpty(image.getImgUrl())) {
                            callback.onError("图片上传失败");
                            return;
                        }
                        imageUrls.add(image.getImgUrl());
                    }
                    callback.onSuccess(imageUrls);
                }
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Uploads one file unless a stored record for the same local path has a URL and the same
     * modification time, in which case that URL is copied onto the message. Every failure returns
     * quietly and leaves the message's URL as it was.
     */
    private static void uploadNoteImage(Context context, NoteImage message) {
        File file = new File(message.getLocalPath());
        // A path that is not a regular file is skipped without any request.
        if (!file.isFile()) {
            return;
        }
        NoteImageDao messageDao = NoteImageDao.getInstance(context);
        NoteImage existMessage = messageDao.getByLocalPath(message.getLocalPath());
        // The current modification time is kept on the message so a later call can tell whether
        // the file changed since its upload.
        message.setLocalFileTime(file.lastModified());
        if (existMessage != null && !TextUtils.isEmpty(existMessage.getImgUrl())) {
            if (file.lastModified() == existMessage.getLocalFileTime()) {
                message.setImgUrl(existMessage.getImgUrl());
                return;
            } else {
                // The file changed after its URL was stored, so the record under this message's
                // code is deleted before uploading again.
                messageDao.deleteByCode(message.getCode());
            }
        }

        String url = ApiUrls.getImageUploadUrl(context);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        HttpProtocolParams.setUserAgent(httpParams, Http.USER_AGENT);
        HttpContext localContext = new BasicHttpContext();

        HttpPost httpPost = new HttpPost(url);

        Http.setupRequest(httpPost);

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        httpPost.addHeader("Cookie", cookie);
        String response = null;
        try {
            final MultipartEntity2 multipartEntity2 = new MultipartEntity2(new MultipartEntity2.ProgressListener() {
                @Override
                public void onProgress(long transferred) {
                    // Progress is not reported for single note images.
                }
            });
            // Unlike the list and bitmap paths, the file is sent as it is, with no re-encoding or
            // scaling.
            multipartEntity2.addPart("files", new FileBody(file));
            httpPost.setEntity(multipartEntity2);
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            int code = httpResponse.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                response = EntityUtils.toString(entity);
            }
        } catch (IOException e) {
            e.printStackTrace();
            httpPost.abort();
            return;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        if (ConvertUtil.isEmpty(response)) {
            return;
        }

        TDataList<String> result = (TDataList<String>) JsonHelper.getInstance().fromJson(
                response, TDataList.getType(String.class));
        if (result == null) {
            return;
        }
        if (result != null && result.getResult() != 1) {
            return;
        }
        // Only the first returned URL is kept, and the record is saved with it and with the
        // modification time set above.
        List<String> imageUrls = result.getData().getList();
        if (imageUrls != null && !imageUrls.isEmpty()) {
            message.setImgUrl(imageUrls.get(0));
            messageDao.saveNoteImage(message);
        }
    }
    
    /**
     * Both lists start empty and are filled by the task through prepareNoteImages.
     */
    public static void uploadImages(Context context, List<String> imagePaths, UploadCallback callback) {
        List<NoteImage> noteImages = new ArrayList<>();
        List<String> pendingUrlList = new ArrayList<>();
        new ImageListUploadTask(context, imagePaths, noteImages, pendingUrlList, callback)
                .executeOnExecutor(executor);
    }

    public static void uploadBitmap(Context context, Bitmap bitmap,
                                    UploadCallback callback) {
        // A null bitmap returns without calling the callback at all.
        if (bitmap == null) {
            return;
        }
        new BitmapUploadTask(context, bitmap, callback).executeOnExecutor(executor);
    }

    /**
     * Builds one record per path, in path order, reusing a stored record when one exists and
     * otherwise saving a new one with no URL. Afterwards, every record with an empty URL, whether
     * stored or new, adds its local path to pendingImgPathList.
     */
    static void prepareNoteImages(Context context, List<String> imagePaths, List<NoteImage> images,
                                  List<String> pendingImgPathList) {
        NoteImageDao messageDao = NoteImageDao.getInstance(context);
        for (String imgPath : imagePaths) {
            NoteImage message = messageDao.getByLocalPath(imgPath);
            if (message != null) {
                images.add(message);
            } else {
                message = new NoteImage();
                int dotIndex = imgPath.lastIndexOf(".");
                // Only a dot after the last slash counts as an extension: "/sd/img.png" keeps
                // ".png", while "/a.b/photo" gives an empty suffix. The code is a random UUID plus
                // that suffix.
                String fileName = dotIndex > imgPath.lastIndexOf("/") ? imgPath.substring(dotIndex) : "";
                message.setLocalPath(imgPath);
                message.setCode(UUID.randomUUID().toString() + fileName);
                messageDao.saveNoteImage(message);
                images.add(message);
            }
        }
        for (NoteImage msg : images) {
            if (TextUtils.isEmpty(msg.getImgUrl())) {
                pendingImgPathList.add(msg.getLocalPath());
            }
        }
    }

    /**
     * Walks images in order, giving the i-th returned URL to the i-th image that has none and
     * saving it. Images that already had a URL keep it. Images still without one once urlList runs
     * out are left out of the returned list.
     */
    static List<String> fillImageUrls(Context context, List<NoteImage> images, List<String> urlList) {
        NoteImageDao messageDao = NoteImageDao.getInstance(context);
        List<String> imageUrls = new ArrayList<>();
        int i = 0;
        for (NoteImage msg : images) {
            if (TextUtils.isEmpty(msg.getImgUrl())) {
                if (i < urlList.size()) {
                    msg.setImgUrl(urlList.get(i));
                    imageUrls.add(msg.getImgUrl());
                    messageDao.saveNoteImage(msg);
                    i++;
                } else {
                    continue;
                }
            } else {
                imageUrls.add(msg.getImgUrl());
            }
        }
        return imageUrls;
    }


    /**
     * Returns null when decoding runs out of memory, the file cannot be decoded, or scaling yields
     * no bitmap. Otherwise it returns a JPEG part named after the text following the last slash.
     */
    static ContentBody createBodyFromPath(String imagePath) {
        ByteArrayBody byteArrayBody = null;
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(imagePath);
        } catch (OutOfMemoryError outOfMemoryError) {
            // Running out of memory while decoding is caught, and the image is treated as
            // unusable.
            Logger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int rotation = getExifRotation(imagePath);
        bitmap = scaleBitmap(bitmap, rotation);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = compressToJpeg(bitmap);
        String imgName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        byteArrayBody = new ByteArrayBody(bos.toByteArray(), imgName);
        // Pixels are released once the JPEG bytes have been copied into the part.
        bitmap.recycle();
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayBody;
    }

    /**
     * Reads only the image bounds first, then decodes with a sample size equal to the shorter side
     * divided by MAX_IMAGE_SIZE, rounded down. For 3000x4000, 3000 / 720 = 4, so about 750x1000 is
     * decoded. A shorter side of 1439 or less decodes at full size.
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int inSampleSize = 1;
        if (h < w) {
            if (h > MAX_IMAGE_SIZE) {
                inSampleSize = h / MAX_IMAGE_SIZE;
            }
        } else {
            if (w > MAX_IMAGE_SIZE) {
                inSampleSize = w / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    /**
     * Always returns a part named by a random UUID, and recycles the given bitmap.
     */
    public static ContentBody createBody(Bitmap bitmap) {
        ByteArrayBody byteArrayBody;
        ByteArrayOutputStream bos = compressToJpeg(bitmap);
        String imgName = UUID.randomUUID().toString();
        byteArrayBody = new ByteArrayBody(bos.toByteArray(), imgName);
        bitmap.recycle();
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayBody;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int rotation) {
        return scaleBitmapToSize(bitmap, MAX_IMAGE_SIZE, rotation);
    }

    /**
     * When the shorter side exceeds maxSize, BitmapUtils scales by that side and receives the
     * rotation; otherwise the same bitmap is returned. A square image takes the width branch.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int maxSize, int rotation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (h < w) {
            if (h > maxSize) {
                bitmap = BitmapUtils.scaleByHeight(bitmap, maxSize, rotation);
            }
        } else {
            if (w > maxSize) {
                bitmap = BitmapUtils.scaleByWidth(bitmap, maxSize, rotation);
            }
        }
        return bitmap;
    }

    public static ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses at quality 60 of 100. The returned stream holds the whole JPEG in memory, and
        // the caller closes it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        return bos;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270. An unreadable file, a missing tag and every
     * other orientation value give 0.
     */
    public static int getExifRotation(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException E) {
        }
        if (exif != null) {
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (o != -1) {
                switch (o) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        break;
                }
            }
        }
        return 0;
    }

}
