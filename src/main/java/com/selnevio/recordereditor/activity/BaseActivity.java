/*
 * Broadcasts activity lifecycle events to receivers of the recorder service's actions, and applies
 * ConfigurationHelper settings only when the running package name equals one fixed literal.
 * attachBaseContext wraps the context before onCreate runs. The helper's configuration is then
 * applied again in onCreate and after every configuration change, so it is restored whenever the
 * system hands the activity a new Configuration.
 */
package com.selnevio.recordereditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.ConfigurationHelper;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("com.elnoren.lubo".equals(this.getPackageName())) {
            ConfigurationHelper.getInstance().applyConfiguration();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The intent carries only an action and no component, so every receiver registered for
        // that action gets it.
        Intent intent=new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_PAUSE);
        sendBroadcast(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent=new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_START);
        sendBroadcast(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the wrapped context is already in place when
        // resources are loaded during creation.
        if ("com.elnoren.lubo".equals(newBase.getPackageName())) {
            super.attachBaseContext(ConfigurationHelper.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ("com.elnoren.lubo".equals(this.getPackageName())) {
            ConfigurationHelper.getInstance().applyConfiguration();
        }
    }
}
