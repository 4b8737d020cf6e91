package com.elnoren.mobile.resource;

import android.content.Context;

/**
 * Keeps the user's cached resource list (courses among them) in step with changes made elsewhere.
 */
public class ResourceManager2 {

    private static final ResourceManager2 instance = new ResourceManager2();

    public static ResourceManager2 getInstance() {
        return instance;
    }

    /**
     * Drops the cached list, so the next one comes from the server.
     */
    public void clearCache(Context context) {
        context.getSharedPreferences("resources", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
