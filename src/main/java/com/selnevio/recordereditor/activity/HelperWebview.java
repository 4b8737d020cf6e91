/*
 * A screen that shows the web page named by the "url" extra, with the "title" extra in the top
 * bar. onCreate configures the WebView, a progress bar driven by load progress, toast-based
 * JavaScript alerts and in-view link handling, then starts the load. The lifecycle overrides
 * pause, resume and destroy the WebView along with the activity.
 */
package com.selnevio.recordereditor.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.recordereditor.R;

@Route(path = "/recordereditor/activity/HelperWebview")
public class HelperWebview extends BaseActivity {

    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.top_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_webview);
        String url = getIntent().getStringExtra("url");
        String defaultTitle = getIntent().getStringExtra("title");
        titleView.setText(defaultTitle);
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperWebview.this.finish();
            }
        });
        titleView.setText(defaultTitle);
        WebSettings setting=webView.getSettings();
        // JavaScript, zoom without on-screen controls, and wide viewport with overview mode, so
        // pages built for desktop widths are scaled to fit.
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSavePassword(false);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        setting.setAllowFileAccess(true);// 设置可以访问文件
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        setting.setLoadsImagesAutomatically(true);// 支持自动加载图片
        setting.setDefaultTextEncodingName("utf-8");//设置编码格式
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only once loading reaches 100 and shown again for any later
                // load that reports lower progress.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);

                    progressBar.setProgress(newProgress);

                }else {
                    progressBar.setVisibility(View.VISIBLE);

                    progressBar.setProgress(newProgress);

                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text is shown as a toast, and confirm() lets the page's alert() return
                // without a dialog.
                Toast.makeText(HelperWebview.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist only from Lollipop onward, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view keeps navigation inside the activity instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers applies to all WebViews in the process, not only this one, so it is paired
        // with resumeTimers in onResume.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy and the field is nulled so nothing can use
        // it afterwards.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
