package com.elnoren.mobile.player.web;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.elnoren.library.network.support.ResultCallback;
import com.fanzhou.loader.Result;

/**
 * Holds the subtitle of the web video that plays: the local path of its file, once downloaded
 * into the cache.
 */
public class WebViewModel extends ViewModel {

    private final MutableLiveData<String> subtitle = new MutableLiveData<>();

    public MutableLiveData<String> getSubtitle() {
        return subtitle;
    }

    public void loadSubtitle(Context context, String url) {
        new VideoDownloader().downloadToCache(context, url, new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {
                    subtitle.setValue((String) result.getData());
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
