package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Opens a fragment on a screen of its own, the bundle as its arguments.
 */
public class FragmentLauncher {

    public static void launch(Activity activity, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtras(args);
        intent.putExtra("fragment", fragment.getName());
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<?> fragment, Bundle args, int requestCode) {
        // A screen of its own (an Activity) opens directly.
        boolean page = Activity.class.isAssignableFrom(fragment);
        Intent intent = new Intent(activity, page ? fragment : FragmentContainerActivity.class);
        intent.putExtras(args);
        if (!page) {
            intent.putExtra("fragment", fragment.getName());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
