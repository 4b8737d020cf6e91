/*
 * Base for an activity that fills its own fields through Guice, then computes a result off the
 * main thread and finishes with it. onCreate sets the layout and builds an injector from
 * HttpModule plus bindings for the application Context, its default SharedPreferences and a
 * UriProvider. It then injects the subclass's members. A subclass calls requestResult, whose
 * worker thread runs fillResultIntent and hands the code and intent back to the UI thread.
 */
package com.elnoren.pathserver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.core.ResourceHelper;
import com.elnoren.http.HttpModule;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;

import java.net.URI;

/**
 * 路径请求界面的基类：注入成员，在后台线程填写结果，再以其返回码结束界面
 */
public abstract class RotationObserver extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "pathserver_activity_request"));
        // The application context, not the activity, is bound, so injected objects do not keep a
        // reference to the activity.
        final Context app = getApplicationContext();
        Guice.createInjector(new HttpModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(Context.class).toInstance(app);
                bind(SharedPreferences.class).toInstance(PreferenceManager.getDefaultSharedPreferences(app));
                bind(AsynPathRequest.UriProvider.class).toInstance(new AsynPathRequest.UriProvider() {
                    @Override
                    public URI buildUri(String bookIndex) {
                        // URI.create throws IllegalArgumentException when the string is not a
                        // valid URI.
                        return URI.create(bookIndex);
                    }

                    @Override
                    public String getEncoding() {
                        return "GB2312";
                    }
                });
            }
        }).injectMembers(this);
    }

    /**
     * 开始请求：fillResultIntent等待应答，不能在主线程
     */
    protected void requestResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent();
                final int resultCode = fillResultIntent(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips setResult and finish when the activity is already finishing, for
                        // example after the user left during the request.
                        if (!isFinishing()) {
                            setResult(resultCode, intent);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 在后台线程填写结果
     *
     * @return 返回码
     */
    protected abstract int fillResultIntent(Intent intent);
}
