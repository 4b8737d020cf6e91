/*
 * Downloads video files into a directory and reports the saved path through a ResultCallback.
 * resolveAndDownload first asks the server for a Result whose data, when status is 1, is the real
 * file address, then hands that address to downloadFile. downloadFile streams the body to disk
 * under a name made from the URL's hash and extension. Success is reported as a Result with status
 * 1 and the path as data, and failures go to onError.
 */
package com.elnoren.mobile.player.web;

import android.content.Context;

import com.elnoren.fanya.common.FanyaUrls;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.library.network.support.ResultCallback;
import com.elnoren.library.util.HashUtil;
import com.elnoren.mobile.player.web.model.ResultParser;
import com.elnoren.videoplayer.util.StorageUtil;
import com.fanzhou.loader.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDownloader {


    /**
     * Saves into the player's cache directory; that directory string is joined directly to the
     * file name in downloadFile.
     */
    public void downloadToCache(Context context, String url, ResultCallback<Result> callback) {
        downloadFile(url, StorageUtil.getCacheDir(context), callback);
    }

    /**
     * A status other than 1 is handed to onResult unchanged, so callers must check the status
     * before treating data as a path. A null body reports the HTTP code as an IOException. The try
     * block catches errors thrown while building or enqueuing the request, not those raised later
     * in the callbacks.
     */
    public void resolveAndDownload(final String url, final String destDir, final ResultCallback<Result> callback) {
        try {
            NetworkClient.getInstance()
                    .withParser(new ResponseBodyParser() {
                        @Override
                        public Object parse(ResponseBody responseBody) throws IOException {
                            return parseResult(responseBody);
                        }

                        public Result parseResult(ResponseBody body) throws IOException {
                            String string = body.string();
                            Result result = ResultParser.parse(string);
                            return result;
                        }
                    })
                    .baseUrl(FanyaUrls.BASE_URL)
                    .create(VideoService.class)
                    .fetchResult(url)
                    .enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            Result result = response.body();
                            if (result == null) {
                                callback.onError(new IOException("HTTP " + response.code()));
                                return;
                            }
                            if (result.getStatus() == 1) {
                                // With status 1 the data must be the address string, since it is
                                // cast to String.
                                String realUrl = (String) result.getData();
                                downloadFile(realUrl, destDir, callback);
                            } else {
                                callback.onResult(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * destDir needs a trailing separator, since the path is built by plain concatenation: a
     * destDir of cache/ and a URL ending in v.mp4 give cache/ followed by the hash and .mp4.
     */
    public void downloadFile(final String url, final String destDir, final ResultCallback<Result> callback) {
        try {
            NetworkClient.getInstance()
                    .baseUrl(FanyaUrls.BASE_URL)
                    .create(VideoService.class)
                    .fetchFile(url)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (!response.isSuccessful() || response.body() == null) {
                                callback.onError(new IOException("HTTP " + response.code()));
                                return;
                            }
                            // Hashing the full URL gives each address a fixed name, so downloading
                            // the same URL again replaces the earlier file instead of adding a new
                            // one.
                            String hash = HashUtil.hash(url);
                            String extension = fileExtension(url);
                            String path = destDir + hash + extension;
                            try {
                                writeToFile(response.body(), path);
                            } catch (Exception e) {
                                callback.onError(e);
                                return;
                            }

                            Result result = new Result();
                            result.setStatus(1);
                            result.setData(path);
                            callback.onResult(result);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            callback.onError(t);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Returns the text from the last dot to the end, or empty when there is no dot or a path
     * separator follows the dot. A URL ending in v.mp4 gives .mp4; one ending in a.com/path has a
     * slash after the dot, so the result is empty. A query string after the extension, as in
     * v.mp4?x=1, stays in the result.
     */
    private static String fileExtension(String url) {
        int dot = url.lastIndexOf(".");
        if (dot < 0) {
            return "";
        }
        String extension = url.substring(dot, url.length());
        if (extension.indexOf('/') >= 0 || extension.indexOf('\\') >= 0) {
            return "";
        }
        return extension;
    }

    /**
     * Any existing file at path is replaced, and the body is copied in 1024-byte chunks. Errors
     * are printed and thrown on.
     */
    private void writeToFile(ResponseBody body, String path) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = body.byteStream();
            File file = new File(path);
            // Missing parent directories are created so the output stream below can open the file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            os = new FileOutputStream(file);
            int len = 0;
            byte[] raw = new byte[1024];
            while ((len = is.read(raw)) != -1) {
                os.write(raw, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed on every exit, and close failures are only printed so they
            // do not replace an exception already being thrown.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
