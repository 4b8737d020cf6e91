package com.elnoren.mobile.resource;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the screens that show the user's resources that the local store changed: posts itself on
 * the EventBus.
 */
public class ResourceChangeNotifier {

    private static final ResourceChangeNotifier instance = new ResourceChangeNotifier();

    public static ResourceChangeNotifier getInstance() {
        return instance;
    }

    public void notifyChanged() {
        EventBus.getDefault().post(this);
    }
}
