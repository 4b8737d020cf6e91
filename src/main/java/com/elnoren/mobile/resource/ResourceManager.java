/*
 * A process-wide singleton that holds one listener and forwards picked resources to it. Setting a
 * new listener replaces the old one, and resources picked while none is set are dropped.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Hands resources picked in a selector to the screen that asked for them.
 */
public class ResourceManager {

    private static final ResourceManager instance = new ResourceManager();
    /**
     * Setting null stops deliveries.
     */
    private ResourceAddListener resourceAddListener;

    public static ResourceManager getInstance() {
        return instance;
    }

    public void setResourceAddListener(ResourceAddListener listener) {
        this.resourceAddListener = listener;
    }

    public void addResources(List<Resource> resources) {
        if (resourceAddListener != null) {
            resourceAddListener.onResourcesAdded(resources);
        }
    }

    public interface ResourceAddListener {
        void onResourcesAdded(List<Resource> resources);
    }
}
