/*
 * Forces font scale 1 on the system Resources, on the application's Resources, and on contexts
 * passed to wrapContext. The app context comes from AppStorage, so it must be set before
 * applyConfiguration runs.
 */
package com.selnevio.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selnevio.files.AppStorage;

/**
 * Keeps the app's screens at the default font scale.
 */
public class ConfigurationHelper {
    private static final ConfigurationHelper INSTANCE = new ConfigurationHelper();

    public static ConfigurationHelper getInstance() {
        return INSTANCE;
    }

    public void applyConfiguration() {
        // The system Resources' configuration object is changed in place and then applied.
        Resources res = Resources.getSystem();
        Configuration config = res.getConfiguration();
        config.fontScale = 1f;
        res.updateConfiguration(config, res.getDisplayMetrics());
        Resources appRes = AppStorage.getContext().getResources();
        // The app's configuration is copied, so the new values reach Resources only through
        // updateConfiguration.
        Configuration appConfig = new Configuration(appRes.getConfiguration());
        appConfig.fontScale = 1f;
        appRes.updateConfiguration(appConfig, appRes.getDisplayMetrics());
    }

    /**
     * Returns a new context with font scale 1 and leaves the given one unchanged.
     */
    public static Context wrapContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.fontScale = 1f;
        return context.createConfigurationContext(config);
    }
}
