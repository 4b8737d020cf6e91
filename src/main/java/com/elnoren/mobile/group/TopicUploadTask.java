package com.elnoren.mobile.group;

import android.content.Context;

import com.fanzhou.task.AsyncTaskCallback;

/**
 * Publishes a topic into a group's folder (the topic publish task under the forward editor's
 * names).
 */
public class TopicUploadTask extends TopicPublishTask {

    public TopicUploadTask(Context context) {
        super(context);
    }

    public void setCallback(AsyncTaskCallback callback) {
        setListener(callback);
    }

    public void executeTask(TopicUploadParam param) {
        execute(param);
    }
}
