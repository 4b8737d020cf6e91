/*
 * Sets a window's brightness by changing its layout attributes and handing them back to the window
 * so the change takes effect.
 */
package com.elnoren.reader.pdz.helper;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtil {

    /** Sets the window brightness, 0..1. */
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
