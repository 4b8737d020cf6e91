package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

/**
 * Opens a resource that is no folder: a resource with an address ("url" of its content, a saved web
 * page's "resUrl") opens as a web page.
 */
public class ResourceSharer {

    public void open(Context context, Activity activity, Resource resource) {
        String url = ResourceContentParser.optString(resource.getContent(), "url");
        if (url == null) {
            url = ResourceContentParser.optString(resource.getContent(), "resUrl");
        }
        if (StringUtils3.isEmpty(url)) {
            ToastUtil.showToast(context, ResourceUtils.getTitle(resource));
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(ResourceUtils.getTitle(resource));
        activity.startActivity(new Intent(activity, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }

    /** Hands the resource's title and address to the system's share sheet. */
    public void share(Context context, Activity activity, Resource resource) {
        String url = ResourceContentParser.optString(resource.getContent(), "url");
        if (url == null) {
            url = ResourceContentParser.optString(resource.getContent(), "resUrl");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, ResourceUtils.getTitle(resource) + (StringUtils3.isEmpty(url) ? "" : "\n" + url));
        activity.startActivity(Intent.createChooser(intent, "转发"));
    }
}
