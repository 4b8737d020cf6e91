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

    public static void startForResult(Activity activity, Class<? extends Fragment> fragment, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtras(args);
        intent.putExtra("fragment", fragment.getName());
        activity.startActivityForResult(intent, requestCode);
    }
}
