package com.elnoren.fanya.aphone;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.course.CourseRepository;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;

/**
 * The class last opened of each course and the user's class opened last, kept on the device, and
 * the course as the server has it.
 */
public class ClazzStore {

    private static final String PREFS = "course_clazz";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored class of the course as JSON, or null.
     */
    public static String getCourseClazz(Context context, String courseId) {
        return prefs(context).getString(courseId, null);
    }

    public static void saveClazz(Context context, Clazz clazz, Course course) {
        prefs(context).edit().putString(course.id, JsonHelper.getInstance().toJson(clazz)).apply();
    }

    /**
     * Keeps the class (with its course) the user opened last.
     */
    public static void saveLastClazz(Context context, Clazz clazz) {
        prefs(context).edit().putString("last_" + AccountManager.getInstance().getUid(), JsonHelper.getInstance().toJson(clazz)).apply();
    }

    /**
     * The class (with its course) the user opened last, or null.
     */
    public static Clazz getLastClazz(Context context) {
        String json = prefs(context).getString("last_" + AccountManager.getInstance().getUid(), null);
        return json == null ? null : JsonHelper.getInstance().fromJson(json, Clazz.class);
    }

    public static void removeCourse(Context context, String courseId) {
        prefs(context).edit().remove(courseId).apply();
    }

    /**
     * The course as the weight screen reads it: id, name and classes.
     */
    public static Course buildWeightCourse(Course course) {
        Course weightCourse = new Course();
        weightCourse.id = course.id;
        weightCourse.name = course.name;
        weightCourse.clazzList = course.clazzList;
        return weightCourse;
    }

    /**
     * Fetches the course with its classes; the observer gets it, or null for a reply without one.
     */
    public static void loadCourse(LifecycleOwner owner, String courseId, Observer<Course> observer) {
        CourseRepository.getInstance().fetchCourse(courseId).observe(owner, observer);
    }
}
