/*
 * Starts a target for a result. A BaseSearchFragment class goes to FragmentContainerActivity,
 * which receives its class name in the "fragment" extra, instead of being started directly.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.search.BaseSearchFragment;

/**
 * Starts screens with their arguments as extras.
 */
public class ActivityStarter {

    /**
     * A list fragment (a BaseSearchFragment) is shown in FragmentContainerActivity.
     */
    public static void startForResult(Activity activity, Class<?> target, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, target);
        // This replaces the plain intent, so a fragment target is never started as an activity.
        // When args is null, no extras beyond "fragment" are set.
        if (BaseSearchFragment.class.isAssignableFrom(target)) {
            intent = new Intent(activity, FragmentContainerActivity.class).putExtra("fragment", target.getName());
        }
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
