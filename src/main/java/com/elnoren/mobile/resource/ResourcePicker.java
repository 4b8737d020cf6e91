package com.elnoren.mobile.resource;

import android.app.Activity;

import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;

import java.util.List;

/**
 * Picks one of the user's own resources (my collection) on the selector screen.
 */
public class ResourcePicker {

    public interface ResourcePickCallback {
        void onResourcePicked(Resource resource);
    }

    public static void pick(Activity activity, final ResourcePickCallback callback) {
        ResourceManager.getInstance().setResourceAddListener(new ResourceManager.ResourceAddListener() {
            @Override
            public void onResourcesAdded(List<Resource> resources) {
                ResourceManager.getInstance().setResourceAddListener(null);
                if (!resources.isEmpty()) {
                    callback.onResourcePicked(resources.get(0));
                }
            }
        });
        activity.startActivity(ResourceSelectorFragment.createSelectIntent(activity, 0, null, 1, 0));
    }
}
