/*
 * Sends live-class notices to the course backend as fire-and-forget form posts. Each public method
 * builds its form through newForm, which starts it with the current account's puid, then adds its
 * own fields and hands the form to post. post runs Http.post on a new thread and keeps no result,
 * so callers get no reply or error back.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.Http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the class (course) backend about a class's live: its result, its saved record, its end.
 * Each call is posted on a worker thread.
 */
public class FanyaCourseService {

    private static final FanyaCourseService INSTANCE = new FanyaCourseService();

    public static FanyaCourseService getInstance() {
        return INSTANCE;
    }

    public void sendResult(Context context, String data) {
        List<NameValuePair> form = newForm();
        form.add(new BasicNameValuePair("data", data));
        post(ApiUrls.getClassLiveResultUrl(), form);
    }

    /**
     * type 1: saved into the picked resource (my collection), 2: into the course resources.
     */
    public void saveLiveRecord(int type, Context context, String iclassuid, String courseId, Resource resource) {
        List<NameValuePair> form = newForm();
        form.add(new BasicNameValuePair("type", String.valueOf(type)));
        // Null ids are sent as empty strings rather than left out, so every form carries the same
        // keys.
        form.add(new BasicNameValuePair("iclassuid", iclassuid == null ? "" : iclassuid));
        form.add(new BasicNameValuePair("courseId", courseId == null ? "" : courseId));
        // The resource is read only for its id.
        form.add(new BasicNameValuePair("resourceId", resource == null ? "" : resource.getId()));
        post(ApiUrls.getSaveLiveRecordUrl(), form);
    }

    public void notifyClassLiveEnded(Context context, String iclassuid) {
        List<NameValuePair> form = newForm();
        form.add(new BasicNameValuePair("iclassuid", iclassuid == null ? "" : iclassuid));
        post(ApiUrls.getClassLiveEndUrl(), form);
    }

    private List<NameValuePair> newForm() {
        List<NameValuePair> form = new ArrayList<>();
        // getAccount() is dereferenced directly, so a current account must exist. Only a null puid
        // is mapped to an empty string.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        form.add(new BasicNameValuePair("puid", puid == null ? "" : puid));
        return form;
    }

    private void post(final String url, final List<NameValuePair> form) {
        // Each call starts its own thread, so two posts can reach the server out of order, and
        // nothing here waits for the reply.
        new Thread(() -> Http.post(url, form)).start();
    }
}
