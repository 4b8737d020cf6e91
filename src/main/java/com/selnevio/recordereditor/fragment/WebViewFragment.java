/*
 * Builds a WebView with JavaScript on and loads the given address with the person's id and name
 * appended. The host calls goBack for back presses: it walks the page history first, then asks a
 * PlayerActivity to clear comments. onDestroy releases the view.
 */
package com.selnevio.recordereditor.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnevio.recordereditor.activity.PlayerActivity;

/**
 * A page in a screen's part, for the login user (personId, userName passed to the page's address).
 * Back on its first page closes the player's comments.
 */
public class WebViewFragment extends Fragment {
    /**
     * Null until onCreateView runs and again after onDestroy, which goBack and onDestroy both
     * check.
     */
    private WebView webView;

    public static WebViewFragment newInstance(String url, String personId, String userName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("personId", personId);
        args.putString("userName", userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        // The address must already carry a query, since the fields are joined with "&": "page?x=1"
        // becomes "page?x=1&userid=…&username=…", with a name such as "Ann Lee" sent as
        // "Ann%20Lee".
        webView.loadUrl(args.getString("url") + "&userid=" + Uri.encode(args.getString("personId")) + "&username=" + Uri.encode(args.getString("userName")));
        return webView;
    }

    /**
     * With no history left, or no view yet, a PlayerActivity host clears its comments; any other
     * host gets nothing.
     */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).clearComments();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy frees the WebView's resources; nulling it makes a later goBack skip the view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
