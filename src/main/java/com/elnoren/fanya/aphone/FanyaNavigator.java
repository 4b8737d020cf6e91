package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.fanya.ui.CourseClazzListActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

import java.util.ArrayList;

/**
 * Opens the course screens' web pages and class chats.
 */
public class FanyaNavigator {

    private static final FanyaNavigator instance = new FanyaNavigator();

    public static FanyaNavigator getInstance() {
        return instance;
    }

    /**
     * The page in the app's web viewer, with its title and toolbar type.
     */
    public void openUrl(Context context, String title, int toolbarType, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setToolbarType(toolbarType);
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * The page with the course as the current one, for the pages that read it.
     */
    public void openWithCourse(Context context, String title, int toolbarType, String url, Course course) {
        CurrentCourse.course = course;
        openUrl(context, title, toolbarType, url);
    }

    /**
     * The course's classes, to pick one.
     */
    public void openClazzPicker(Activity activity, ArrayList<Clazz> clazzList, String courseId, String courseName, int isMirror) {
        CourseClazzListActivity.start(activity, courseId, 0);
    }

    /**
     * The class's group chat.
     */
    public void openClassChat(Activity activity, Clazz clazz, boolean forResult) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        intent.putExtra("imGroupName", clazz.name);
        intent.putExtra("imGroupId", clazz.chatid);
        activity.startActivity(intent);
    }
}
