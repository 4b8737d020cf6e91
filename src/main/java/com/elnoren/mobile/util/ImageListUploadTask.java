/*
 * Uploads a list of local image files in one multipart POST, reusing URLs already stored for
 * earlier uploads. prepareNoteImages first fills noteImages with one record per path and fills
 * pendingPaths with the paths that still lack a URL. Only those pending files are re-encoded and
 * sent, each as a "files" part. fillImageUrls then pairs the returned URLs, in order, with the
 * records that have no URL, saves them, and builds the list handed to the callback. Progress flows
 * through ImageListProgressListener, which reads totalBytes and calls reportProgress.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.elnoren.core.util.ConvertUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.upload.entity.MultipartEntity2;
import com.elnoren.video.util.Logger;
import com.fanzhou.R;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.TaskResults;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.util.Http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

final class ImageListUploadTask extends AsyncTask<Void, Integer, TDataList<String>> {
    final Context context;
    final List<String> paths;
    /**
     * Starts empty and is filled by prepareNoteImages. It is shared with that helper and with
     * fillImageUrls, and both read and write its records.
     */
    final List<NoteImage> noteImages;
    /**
     * Holds the paths with no stored URL, in the same order as the URL-less records in noteImages.
     * That shared order lets fillImageUrls match the i-th returned URL to the right image.
     */
    final List<String> pendingPaths;
    final NoteImageUtils.UploadCallback callback;

    long totalBytes = 0;

    ImageListUploadTask(Context context,
                        List<String> imagePaths,
                        List<NoteImage> noteImages,
                        List<String> pendingImgPathList,
                        NoteImageUtils.UploadCallback callback) {
        this.context = context;
        this.paths = imagePaths;
        this.noteImages = noteImages;
        this.pendingPaths = pendingImgPathList;
        this.callback = callback;
    }

    // Lets the upload progress listener publish through this task.
    void reportProgress(int progress) {
        publishProgress(progress);
    }

    @Override
    protected TDataList<String> doInBackground(Void... voids) {
        NoteImageUtils.prepareNoteImages(context, paths, noteImages, pendingPaths);
        TDataList<String> result = null;
        // With nothing pending, no request is made and result stays null; the block further down
        // turns that into an empty success.
        if (!pendingPaths.isEmpty()) {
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
                final MultipartEntity2 multipartEntity2 = new MultipartEntity2(new ImageListProgressListener(this));
                for (String imgPath : pendingPaths) {
                    ContentBody contentBody = NoteImageUtils.createBodyFromPath(imgPath);
                    if (contentBody != null) {
                        multipartEntity2.addPart("files", contentBody);
                    } else {
                        return TaskResults.createErrorResult(context, null, context.getString(R.string.exception_data_json_error));
                    }
                }
                // Set only after every part is added, so progress is measured against the whole
                // batch.
                totalBytes = multipartEntity2.getContentLength();
                httpPost.setEntity(multipartEntity2);
                HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
                int code = httpResponse.getStatusLine().getStatusCode();
                if (code == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    response = EntityUtils.toString(entity);
                } else if (code != HttpStatus.SC_OK) {
                    Logger.log(this.getClass().toString(), "url:" + url + " status:"
                            + httpResponse.getStatusLine());
                }
            } catch (IOException e) {
                e.printStackTrace();
                httpPost.abort();
                return TaskResults.createErrorResult(context, e, null);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            if (ConvertUtil.isEmpty(response)) {
                return TaskResults.createErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
            }

            result = (TDataList<String>) JsonHelper.getInstance().fromJson(
                    response, TDataList.getType(String.class));
            if (result == null) {
                return TaskResults.createErrorResult(context, null, context.getString(R.string.exception_data_json_error));
            }
        }

        // A server failure is returned without calling fillImageUrls, so the stored URLs of the
        // other images are not reported either.
        if (result != null && result.getResult() != 1) {
            return result;
        }

        // A null result means nothing was pending. An empty success result is built so stored
        // URLs are still returned.
        if (result == null) {
            result = new TDataList<String>();
            result.setResult(1);
            TList<String> d = new TList<String>();
            d.setList(new ArrayList<String>());
            result.setData(d);
        }

        // Example: record A has stored URL a, while B and C are pending, and the server returns
        // [u1]. B gets u1 and is saved, C is left out, and the callback receives [a, u1].
        List<String> imageUrls = NoteImageUtils.fillImageUrls(context, noteImages, result.getData().getList());
        result.getData().setList(imageUrls);
        return result;
    }
    
    @Override
    protected void onPostExecute(TDataList<String> result) {
        notifyResult(result);
    }
    
    protected void notifyResult(TDataList<String> result) {
        if (result.getResult() == 1) {
            if (callback != null) {
                callback.onSuccess(result.getData().getList());
            }
        } else {
            if (callback != null) {
                callback.onError(result.getErrorMsg());
            }
        }
    }

}
