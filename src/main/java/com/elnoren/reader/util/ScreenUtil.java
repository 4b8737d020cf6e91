/*
 * Screen helpers for the reader: dp-to-pixel conversion, the top cutout inset, and system UI flags
 * for full-screen and status bar styling. It also reads status and navigation bar heights from
 * framework dimension resources.
 */
package com.elnoren.reader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density
        // 2.625 is 7.875 + 0.5, which gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNotchSupported() {
        // DisplayCutout exists from API 28 (P), and getNotchHeight depends on it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasNotch(Activity activity, boolean top) {
        return getNotchHeight(activity) > 0;
    }

    public static int getNotchHeight(Activity activity) {
        // Root insets are null until the decor view is attached, which gives a height of 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    /** Hides the status bar (and the navigation bar when hideNavigation). */
    public static void setFullScreen(Activity activity, boolean hideNavigation, boolean sticky) {
        // Each call replaces every system UI flag on the decor view, so a flag set earlier, such
        // as the light status bar, is cleared.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (sticky) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Reads the current flags and flips only the light-status-bar bit, leaving the full-screen
        // and navigation flags as they were.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static boolean isFullScreenSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Lays the page out under the status bar, light or (night) dark. */
    public static void enterFullScreen(Activity activity, boolean night) {
        updateFullScreen(activity, false, night);
    }

    public static void updateFullScreen(Activity activity, boolean hideNavigation, boolean night) {
        // LAYOUT_FULLSCREEN lets content draw under a status bar that stays visible, unlike
        // SYSTEM_UI_FLAG_FULLSCREEN in setFullScreen, which hides the bar.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // Outside night mode the status bar icons turn dark to suit a light page; night leaves
        // them light.
        if (!night) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private static int getDimension(Context context, String name) {
        // Looks up the framework dimension by name; a missing resource gives id 0, so the height
        // is 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    public static boolean hasNavigationBar(Activity activity) {
        return getNavigationBarHeight(activity) > 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }
}
