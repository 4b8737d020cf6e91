package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Posts an edited topic: the publish form with the topic's id and the image width.
 */
public class TopicEditTask extends TopicPublishTask {

    public TopicEditTask(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getEditTopicUrl();
    }

    @Override
    protected List<NameValuePair> buildForm(TopicUploadParam param) {
        List<NameValuePair> form = super.buildForm(param);
        add(form, "topicId", param.getTopicId());
        add(form, "maxW", String.valueOf(param.getMaxW()));
        return form;
    }
}
