package com.elnoren.mobile.fanya.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.course.CourseRepository;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

/**
 * A course's classes: the course with its classes, and deleting (filing) a class.
 */
public class CourseClazzListModel extends ViewModel {

    public LiveData<Course> getCourse(String courseId) {
        return CourseRepository.getInstance().fetchCourse(courseId);
    }

    /**
     * Files the class: courseId, classId and isfiled to updateClassFiled.
     */
    public LiveData<CourseBaseResponse> deleteClazz(String courseId, String classId, String isfiled) {
        return CourseRepository.getInstance().fetchCourseBaseResponse(courseId, classId, isfiled);
    }
}
