/*
 * Shows a web page in a WebView from the intent's "url" extra, with optional "title" and "resId"
 * extras. When a resource id is known, either passed in or cut from a matching download URL, a
 * status request runs first: its reply can supply an alternative "http" address, and every other
 * outcome loads the original url. Without an id the url loads directly. The download button
 * reloads the original url. onDestroy nulls webView, and the request callbacks check for null
 * before using it.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.XutilsFacade;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpRequest;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

@Route(path = "/recordereditor/activity/ViewSourceWebActivity")
public class ViewSourceWebActivity extends BaseActivity {
    private View backButton;
    private WebView webView;
    private View downloadButton;
    private TextView titleView;
    /**
     * Kept as a field because the download button and the status callbacks reload it after
     * onCreate returns.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_source_web);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String resId = getIntent().getStringExtra("resId");
        // 39 is the length of the prefix tested here, so the substring is everything after
        // "download/". For example, a url ending in "download/Ab12" gives resId "Ab12". The prefix
        // test is case-insensitive, but the id is cut from the original string, so its case is
        // kept. A matching url overrides any "resId" extra.
        if (!TextUtils.isEmpty(url)
                && url.toLowerCase().startsWith("http://files.cdn-host.example/download/")) {
            resId = url.substring(39);
        }
        downloadButton = findViewById(R.id.top_download);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.top_title);
        backButton = findViewById(R.id.top_menu_back);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

//        保存密码
        webSettings.setSavePassword(false);
        //访问本地文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // An empty or missing id skips the status request. If url is also missing, loadUrl
        // receives null.
        if (!TextUtils.isEmpty(resId)) {
            checkStatusAndLoad(resId);
        } else {
            webView.loadUrl(url);
        }
        if (title != null) {
            titleView.setText(title);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });


    }

    private void checkStatusAndLoad(String resId) {
        // Asks the status endpoint about resId. Which page is shown is decided in the callbacks
        // below, so the WebView stays blank until the request returns.
        HttpRequest httpRequest = new HttpRequest("http://203.0.113.10/file-apis/" + "/status/" + resId);
        XutilsFacade.http().get(httpRequest, new Callback.RequestCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The reply can arrive after onDestroy has nulled webView. Returning early avoids
                // using a destroyed view.
                if (webView == null) {
                    return;
                }
                webView.loadUrl(url);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(Object result) {
                if (webView == null) {
                    return;
                }
                // The result is cast to String. A "success" status with a "pdf" key, or with
                // neither "pdf" nor "http", loads the original url. "success" with only "http"
                // loads that address. Any other status also falls back to the original url.
                JSONObject jsonObject = JSONObject.parseObject((String) result);
                if ("success".equals(jsonObject.getString("status"))) {
                    if (jsonObject.containsKey("pdf")) {
                        webView.loadUrl(url);
                    } else if (jsonObject.containsKey("http")) {
                        webView.loadUrl(jsonObject.getString("http"));
                    } else {
                        webView.loadUrl(url);
                    }
                } else {
                    //加载原始资源
                    webView.loadUrl(url);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts the pause action on resume, in addition to the start and pause broadcasts
        // BaseActivity sends.
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_PAUSE);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy. Nulling the field is what lets late status callbacks
        // detect that the activity is gone.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

}
