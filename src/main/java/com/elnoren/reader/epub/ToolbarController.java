/*
 * Treats the title bar and the bottom bar as one unit, using only the title bar's visibility to
 * decide whether to show or hide both. Showing also refreshes the bottom bar's settings and sets
 * the status bar icons to match night mode. Hiding leaves the status bar as it is, and dismiss
 * does the same as hide.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the title bar and the bottom bar together.
 */
public class ToolbarController {

    public interface NightModeProvider {
        boolean isNightMode();
    }

    private final Activity activity;
    private final View toolbar;
    private final BottomBar bottomBar;
    private NightModeProvider nightModeProvider;

    public ToolbarController(Activity activity, View toolbar, BottomBar bottomBar) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.bottomBar = bottomBar;
    }

    public void setNightModeProvider(NightModeProvider provider) {
        this.nightModeProvider = provider;
    }

    public void toggle() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            toolbar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.refreshSettings();
            // With no provider set, night is false, so the status bar is set light.
            boolean night = nightModeProvider != null && nightModeProvider.isNightMode();
            com.elnoren.reader.util.ScreenUtil.setLightStatusBar(activity, !night);
        }
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    public void dismiss() {
        hide();
    }
}
