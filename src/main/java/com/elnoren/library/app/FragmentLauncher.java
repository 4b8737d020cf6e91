package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Opens a fragment as a screen of its own.
 */
public class FragmentLauncher {

    public static void startFragmentForResult(Activity activity, Class<? extends Fragment> fragment, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("fragment", fragment.getName());
        activity.startActivityForResult(intent, requestCode);
    }
}
