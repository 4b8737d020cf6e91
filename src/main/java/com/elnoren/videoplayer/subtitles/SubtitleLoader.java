/*
 * Loads a subtitle file from a local path or an http(s) URL and hands the parsed SubtitleFile to a
 * listener through the shared Handler. A URL is mapped to a cache file named from its hash. If
 * that file already exists it is parsed on a new thread; otherwise it is downloaded with OkHttp,
 * saved, and parsed on OkHttp's callback thread. An empty URL, or a local path that does not
 * exist, returns without calling the listener.
 */
package com.elnoren.videoplayer.subtitles;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.library.util.HashUtil;
import com.elnoren.videoplayer.subtitles.format.SubtitleFile;
import com.elnoren.videoplayer.util.StorageUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SubtitleLoader {

    public interface LoadListener {
        void onLoaded(SubtitleFile subtitleFile);

        void onFailed();
    }

    /**
     * Created with the constructing thread's looper, so the loader must be built on a thread that
     * has one, and listener callbacks run on that thread.
     */
    private Handler handler = new Handler();

    public void load(Context context, String url, LoadListener listener) {
        if (TextUtils.isEmpty(url))
            return;
        // Stays true for plain paths, which are read as they are and are never downloaded.
        boolean loadFromLocal = true;
        String path = url;

        //如果是从网络加载  需要先下载到本地缓存目录
        if (url.startsWith("http") || url.startsWith("https")) {
            loadFromLocal = false;
            // The cache name is the hash of the URL plus the last-dot suffix of the URL path, so "x/a.srt"
            // becomes "<hash>.srt" and the parser can still pick the format from the extension.
            String fileName = HashUtil.hash(url);
            String urlPath = url.split("[?#]")[0];
            int dot = urlPath.lastIndexOf('.');
            String extension = dot > urlPath.lastIndexOf('/') ? urlPath.substring(dot) : "";
            path = StorageUtil.getCacheDir(context) + fileName + extension;
        }
        File file = new File(path);
        // An existing cache file is reused, so a URL is downloaded only once until that file is
        // removed.
        if (file.exists()) {
            loadAsync(path, listener);
        } else {
            // A missing local file ends here with no callback at all.
            if (!loadFromLocal)
                download(url, path, listener);
        }
    }


    /**
     * 启动线程加载网络或者本地字幕文件
     */
    private void loadAsync(final String path, final LoadListener listener) {
        new Thread() {
            @Override
            public void run() {
                parseAndNotify(path, listener);
            }
        }.start();
    }

    public void download(final String url, final String path, final LoadListener listener) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses are saved. Other responses are closed and reported as failures.
                if (response.isSuccessful()) {
                    //保存到本地成功 就上报成功 否则上报失败
                    String savePath = saveResponse(response, path);
                    // An empty path is saveResponse's failure signal.
                    if (TextUtils.isEmpty(savePath))
                        notifyFailed(listener);
                    else
                        parseAndNotify(savePath, listener);
                } else {
                    response.close();
                    notifyFailed(listener);
                }
            }
        });
    }

    //保存到本地文件中
    private String saveResponse(Response response, String path) {
        InputStream is = null;
        // The body is copied 1024 bytes at a time until read returns -1.
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            File file = new File(path);
            // The cache directory may not exist yet, so it is created before the file is opened.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            if (is != null)
                is.close();
            fos.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(is);
            closeQuietly(fos);
            new File(path).delete();
        }
        return "";
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private void parseAndNotify(String path, final LoadListener listener) {
        // Parsing runs on the caller's worker thread. A failed or unrecognised parse yields null,
        // which is still delivered through onLoaded rather than onFailed.
        final SubtitleFile subtitleFile = SubtitleParser.parse(path);
        //返回到UI线程 告知 字幕加载完毕
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onLoaded(subtitleFile);
            }
        });
    }

    private void notifyFailed(final LoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailed();
            }
        });
    }
}
