/*
 * Robolectric tests for the web page viewers. WebPageLauncher.open builds an intent from which
 * WebAppViewerActivity takes its title and the URL its WebView loads.
 * WebAppViewerShowSoftKeyActivity reads plain url and title extras. Built without any extras, the
 * viewer has no web_view at all.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.web.WebPageLauncher;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAppViewerActivityTest {

    @Test
    public void aLaunchedPageOpensWithItsTitleAndLoadsItsUrl() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher starts the viewer from a bare host activity, and the intent it started is
        // then used to build a real viewer.
        WebPageLauncher.open(from, "隐私政策", "http://agreement.example/agree/agreement?type=1");
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();

        assertEquals("隐私政策", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = viewer.findViewById(R.id.web_view);
        assertEquals("http://agreement.example/agree/agreement?type=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void looseExtrasWorkInTheSoftKeyViewerAndNoUrlShowsNoPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerShowSoftKeyActivity.class)
                .putExtra("url", "http://home.example/form").putExtra("title", "表单");
        // Plain url and title extras are enough; no launcher is involved.
        WebAppViewerShowSoftKeyActivity viewer = Robolectric.buildActivity(WebAppViewerShowSoftKeyActivity.class, intent).setup().get();
        assertEquals("http://home.example/form", shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());

        // With no extras, findViewById finds no web_view.
        WebAppViewerActivity empty = Robolectric.buildActivity(WebAppViewerActivity.class).setup().get();
        assertNull(empty.findViewById(R.id.web_view));
    }
}
