/*
 * Fetches live parameters for a stream name and vdoid, opens the matching live screen and then
 * closes itself. A loader downloads the response, and completeListener runs first on the
 * background thread. When the response holds a non-empty description, completeListener marks the
 * result successful with that description as its data. handleLoadResult then parses the
 * description into LiveParams and launches either RkLiveLauncher or FloatViewSettings.openLive.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;

import org.json.JSONObject;

public class RequestLiveParamsActivity extends BaseActivity {

	public static final String EXTRA_STREAM_NAME = "streamName";

	public static final String EXTRA_VDOID = "vdoid";

	private final static int LOAD_LIVE_PARAMS_ID = 0x301;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_live_params);
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
		Bundle bundle = getIntent().getExtras();
		String streamName = bundle.getString(EXTRA_STREAM_NAME);
		String vdoid = bundle.getString(EXTRA_VDOID);
		// If either extra is missing or empty, the screen closes without making a request.
		if (StringUtils3.isEmpty(streamName) || StringUtils3.isEmpty(vdoid)) {
			finish();
		} else {
			loadLiveParams(streamName, vdoid);
		}
	}

	private void loadLiveParams(String streamName, String vdoid) {
		// Destroying the loader first makes initLoader build a new one with this URL, instead of
		// reusing an existing loader under the same id.
		getSupportLoaderManager().destroyLoader(LOAD_LIVE_PARAMS_ID);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", ApiUrls.getLiveParamsUrl(streamName, vdoid));
		getSupportLoaderManager().initLoader(LOAD_LIVE_PARAMS_ID, bundle, new LoaderCallback());
	}

	private class LoaderCallback implements LoaderManager.LoaderCallbacks {

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleLoadResult(loader, (Result) data);
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = null;
			switch (id) {
				case LOAD_LIVE_PARAMS_ID: {
					loader = new DataLoader(RequestLiveParamsActivity.this, args);
					loader.setOnCompleteListener(completeListener);
					break;
				}
			}
			return loader;
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}

		public void handleLoadResult(Loader<Result> loader, Result r) {
			getSupportLoaderManager().destroyLoader(loader.getId());
			switch (loader.getId()) {
				case LOAD_LIVE_PARAMS_ID: {
					// Status 1 comes from completeListener when the description was non-empty; any
					// other result just finishes.
					if (r.getStatus() == 1) {
						try {
							JSONObject jsonObj = new JSONObject((String) r.getData());
							LiveParams liveParams = JsonHelper.getInstance().fromJson(jsonObj.toString(), LiveParams.class);
							if (liveParams == null) {
								finish();
								// break leaves the switch, so the finish at the end is skipped
								// after this one.
								break;
							}
							// Yunshi streams go to RkLiveLauncher with the parsed params; other
							// streams pass the raw description JSON string to
							// FloatViewSettings.openLive.
							if (liveParams.getIsYunShi() == 1) {
								// 云实直播
								RkLiveLauncher.launch(RequestLiveParamsActivity.this,
										liveParams, liveParams.getLiveTitle());
							} else {
								// 普通直播
								FloatViewSettings.openLive(RequestLiveParamsActivity.this,
										(String) r.getData(), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					finish();
				}
			}
		}
	}

	private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

		@Override
		public void onCompleteInBackground(Context context, int loaderId, Result r) {
			switch (loaderId) {
				case LOAD_LIVE_PARAMS_ID: {
					try {
						// Runs on the loader's background thread. A response that isn't JSON, or
						// has no non-empty description, leaves the result as it was.
						JSONObject jsonObj = new JSONObject(r.getRawData());
						String description = jsonObj.optString("description");
						if (!StringUtils3.isEmpty(description)) {
							r.setStatus(1);
							r.setData(description);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	};
}
