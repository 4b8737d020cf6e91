package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's courses as the resource cache holds them (at the top or in folders).
 */
public class CourseCacheManager {

    private static CourseCacheManager instance;
    private final Context context;

    private CourseCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CourseCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CourseCacheManager(context);
        }
        return instance;
    }

    public List<Course> getCourseList() {
        final List<Course> courses = new ArrayList<>();
        ResourceLoader.getInstance(context).loadResources(context, 0, new ResourceLoader.ResourceLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(long puid, List<Resource> results, com.elnoren.study.account.model.Account account) {
                collect(results, courses);
            }
        });
        return courses;
    }

    private static void collect(List<Resource> list, List<Course> courses) {
        if (list == null) {
            return;
        }
        for (Resource resource : list) {
            if (resource.getContents() instanceof Course) {
                courses.add((Course) resource.getContents());
            }
            collect(resource.getSubResource(), courses);
        }
    }
}
