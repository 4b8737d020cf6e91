/*
 * Parses a JSON description of a video series on a background thread and delivers the result on
 * the main thread. loadSeries reads the series fields and takes the video list from the JSON or,
 * when it is absent, downloads it from videoItemUrl. parseSeriesItems then turns each entry into a
 * VideoSeriesItem with its clarity options. Any exception during parsing or download is printed
 * and the callback is not called, so the caller gets no result.
 */
package com.elnoren.mobile.player.web;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.library.util.HashUtil;
import com.elnoren.videoplayer.model.ClarityItem;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSeriesLoader {
    /**
     * Bound to the main Looper so onLoaded runs on the UI thread whichever thread called
     * loadSeries.
     */
    private Handler mainHandler;

    public VideoSeriesLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void loadSeries(final String json, final SeriesCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final VideoSeriesInfo info = new VideoSeriesInfo();
                    JSONObject jsonObject = new JSONObject(json);
                    info.setTitle(jsonObject.optString("title"));
                    info.setSeriesid(jsonObject.optString("seriesid"));
                    // Without a seriesid, a hash of the whole JSON string is used, so the same
                    // input always gets the same id.
                    if (StringUtils3.isEmpty(info.getSeriesid())) {
                        info.setSeriesid(HashUtil.hash(json));
                    }
                    info.setCanDownLoad(jsonObject.optInt("candownload") == 1);
                    // optInt returns 0 when the key is missing, so playback starts from the first
                    // item by default.
                    info.setPlayPosition(jsonObject.optInt("playPosition"));
                    JSONArray videoArray = jsonObject.optJSONArray("videolist");
                    if (videoArray == null) {
                        String url = jsonObject.optString("videoItemUrl");
                        if (!StringUtils3.isEmpty(url)) {
                            // Http.get blocks until the download finishes, which is allowed
                            // because this code runs on the worker thread.
                            String videoImfoStr = Http.get(url);
                            JSONObject videoObj = new JSONObject(videoImfoStr);
                            videoArray = videoObj.optJSONArray("videolist");
                        }
                    }
                    // When neither source supplies a list, the null array yields an empty list and
                    // onLoaded still runs.
                    final List<VideoSeriesItem> items = parseSeriesItems(videoArray, info);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLoaded(info, items);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Entries that are not JSON objects are skipped, so item positions match the array only when
     * every entry is an object. Each item gets the series id from seriesInfo.
     */
    private List<VideoSeriesItem> parseSeriesItems(JSONArray array, VideoSeriesInfo seriesInfo) {
        List<VideoSeriesItem> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject videoItemObj = array.optJSONObject(i);
                if (videoItemObj == null) {
                    continue;
                }
                VideoSeriesItem item = new VideoSeriesItem();
                item.setVideoUrl(videoItemObj.optString("videopathmp4"));
                JSONArray videoClarityArray = videoItemObj.optJSONArray("clarityList");
                List<ClarityItem> clarities = new ArrayList<>();
                // The clarity list is set only when the JSON has at least one clarity entry;
                // otherwise the item keeps the list it was created with, and the activity's
                // buildVideoItems falls back to videopathmp4.
                if (videoClarityArray != null && videoClarityArray.length() > 0) {
                    for (int j = 0; j < videoClarityArray.length(); j++) {
                        JSONObject clarityObj = videoClarityArray.optJSONObject(j);
                        if (clarityObj == null) {
                            continue;
                        }
                        ClarityItem clarityItem = new ClarityItem();
                        clarityItem.setType(clarityObj.optString("type"));
                        clarityItem.setClarityString(clarityObj.optString("clarityString"));
                        clarityItem.setUrl(clarityObj.optString("url"));
                        clarities.add(clarityItem);
                    }
                    item.setClarityList(clarities);
                }
                item.setVideoName(videoItemObj.optString("title"));
                item.setSeriesId(seriesInfo.getSeriesid());
                item.setSubtitleUrl(videoItemObj.optString("subtitleUrl"));
                items.add(item);
            }
        }
        return items;
    }

    public interface SeriesCallback {
        void onLoaded(VideoSeriesInfo seriesInfo, List<VideoSeriesItem> items);
    }

}
