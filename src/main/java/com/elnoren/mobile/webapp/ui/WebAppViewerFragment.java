/*
 * Shows one web page in a WebView under a toolbar with a back button and a title. newInstance
 * stores the WebViewerParams in the arguments, and onCreateView reads them back, loads the page
 * (posting the form body when one is given) and fills the title. The inner chrome client replaces
 * the title with the page's own when none was given. Client events go to the page by running a
 * script that calls its onClientEvent function, and only once the view exists.
 */
package com.elnoren.mobile.webapp.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.json.JSONObject;

/**
 * A web page with a toolbar: back and the title, which is the given one or else the page's own.
 */
public class WebAppViewerFragment extends Fragment {

    private WebViewerParams params;
    WebView webView;
    private TextView titleView;
    private ViewerChromeClient chromeClient = new ViewerChromeClient();
    private boolean finishing;
    private int state;
    private boolean toolbarVisible = true;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_app_viewer, container, false);
        // Needs the arguments set by newInstance; a fragment built any other way has no arguments
        // here.
        params = getArguments().getParcelable("webViewerParams");
        titleView = view.findViewById(R.id.tv_title);
        titleView.setText(params.getTitle());
        // Reads the flag that setToolbarVisible may have set before the view existed, so an
        // earlier call still takes effect.
        view.findViewById(R.id.web_app_toolbar).setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_back).setOnClickListener(v -> getActivity().onBackPressed());
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(chromeClient);
        // Any non-null body, an empty one included, is posted, using the platform's default
        // charset for its bytes; only null falls back to a plain load.
        if (params.getPostData() != null) {
            webView.postUrl(params.getUrl(), params.getPostData().getBytes());
        } else {
            webView.loadUrl(params.getUrl());
        }
        return view;
    }

    /**
     * Sends a client event to the page's handler, if it has one.
     */
    public void notifyWebEvent(String event, String data) {
        // Before onCreateView there is no WebView, so the event is dropped and not queued.
        if (webView == null) {
            return;
        }
        // JSONObject.quote turns each string into a quoted, escaped literal, and the leading check
        // makes the call do nothing when the page has no handler; for example event fullScreen
        // with data true runs window.onClientEvent("fullScreen","true").
        webView.loadUrl("javascript:window.onClientEvent && window.onClientEvent("
                + JSONObject.quote(event) + "," + JSONObject.quote(data) + ")");
    }

    /**
     * Shows or hides the toolbar (back and title); may be called before the view exists.
     */
    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.web_app_toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tells the page whether the video above it went fullscreen.
     */
    public void setFullScreen(boolean fullScreen) {
        notifyWebEvent("fullScreen", String.valueOf(fullScreen));
    }

    public boolean isFinishing() {
        return finishing;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Uses the WebView without a null check, so it needs the view to exist; canGoBack is the check
     * that covers that case.
     */
    public void onBackPressed() {
        webView.goBack();
    }

    /**
     * Sets only the flag that isFinishing returns.
     */
    public void onBackExit() {
        finishing = true;
    }

    public boolean canFinish() {
        return true;
    }

    public boolean shouldInterceptSwipe() {
        return false;
    }

    public void refreshState(int state) {
        this.state = state;
    }

    public ViewerChromeClient getWebChromeClient() {
        return chromeClient;
    }

    /**
     * Keeps the page's title in the toolbar when none was given, and the page's pending file
     * chooser.
     */
    public class ViewerChromeClient extends WebChromeClient {

        private ValueCallback<Uri> uploadMessage;
        private String captureFilePath;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Keeps a given title; only an empty or null one is replaced by the title the page
            // reports.
            if (titleView != null && TextUtils.isEmpty(params.getTitle())) {
                titleView.setText(title);
            }
        }

        public ValueCallback<Uri> getUploadMessage() {
            return uploadMessage;
        }

        public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
            this.uploadMessage = uploadMessage;
        }

        public String getCaptureFilePath() {
            return captureFilePath;
        }
    }
}
