/*
 * Shows a waiting text while a background thread asks the resource service how many resources the
 * group from the "group" intent extra owns, then closes the screen. RESULT_OK with a "count" extra
 * is set only when the reply's "result" is 1; a failed load, unparsable JSON or any other result
 * leaves the default result and just finishes.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

/**
 * Counts the resources of the "group" again after they changed; returns the "count".
 */
public class ResourceCountLoading extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(R.string.loading_data_please_wait);
        setContentView(view);
        // The "group" extra must be present, because the URL is built from its id.
        Group group = getIntent().getParcelableExtra("group");
        final String url = ApiUrls.RESOURCE_URL + "apis/resource/count?ownerId=" + group.getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    // Any exception from loading or parsing turns into a null reply, which the UI
                    // step treats as a failure.
                    reply = new JSONObject(DataLoader.load(url, null));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                // setResult and finish run back on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // optInt gives 0 for a missing "result", so such a reply counts as a
                        // failure; a missing "count" would likewise be reported as 0.
                        if (result != null && result.optInt("result") == 1) {
                            setResult(RESULT_OK, new Intent().putExtra("count", result.optInt("count")));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
