/*
 * Requests flower counts for a comma-separated set of users through the support LoaderManager. A
 * DataLoader downloads the URL built by ApiUrls and parses the reply into UserFlower objects on
 * the loader thread. onLoadFinished then sends the list to the caller's FlowerCallback, or sends
 * the message on failure. One shared instance serves the app, and every request uses the same
 * loader id.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.util.List;

/**
 * Asks the backend for the flowers of a list of users.
 */
public class FlowerManager {

    public interface FlowerCallback {
        void onSuccess(List<UserFlower> list);

        void onError(String msg);
    }

    /**
     * A fixed loader id means a later request through the same LoaderManager replaces the earlier
     * one.
     */
    private static final int LOAD_FLOWERS_ID = 0xf10;
    private static final FlowerManager INSTANCE = new FlowerManager();

    public static FlowerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The flowers of uids ("1,2,3") as seen by uid; each call starts a new request.
     */
    public void giveFlowers(final Context context, LoaderManager loaderManager, String uid, String uids, String source,
                            final FlowerCallback callback) {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getUserFlowersUrl(uid, uids, source));
        // Destroying first forces a fresh loader. initLoader alone would reuse an existing loader
        // with this id, along with its old arguments and callbacks.
        loaderManager.destroyLoader(LOAD_FLOWERS_ID);
        loaderManager.initLoader(LOAD_FLOWERS_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                DataLoader loader = new DataLoader(context, args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int loaderId, Result result) {
                        // This runs in the background; onLoadFinished expects the parsed list in
                        // result.getData() after this step.
                        DataParser.parseList3(context, result, UserFlower.class);
                    }
                });
                return loader;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Status 1 counts as success; any other status passes the result's message to
                // onError.
                if (result.getStatus() == 1) {
                    callback.onSuccess((List<UserFlower>) result.getData());
                } else {
                    callback.onError(result.getMessage());
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
