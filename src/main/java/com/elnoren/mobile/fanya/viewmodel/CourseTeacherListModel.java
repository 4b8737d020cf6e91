/*
 * Passes a course id, and for deletion a teacher id, to the CourseManageRepository singleton and
 * hands back what it returns. The model keeps no state of its own, so each call goes to the
 * repository anew.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.course.CourseManageRepository;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import java.util.List;

/**
 * The course team screen's data, from CourseManageRepository.
 */
public class CourseTeacherListModel extends ViewModel {

    public LiveData<List<CourseAuthority>> getAuthorities(String courseId) {
        return CourseManageRepository.getInstance().fetchAuthorities(courseId);
    }

    public LiveData<List<CourseManageItem>> getTeachers(String courseId) {
        return CourseManageRepository.getInstance().fetchManageItems(courseId);
    }

    /**
     * The outcome arrives through the LiveData that fetchBaseResponse returns.
     */
    public LiveData<CourseBaseResponse> deleteTeacher(String courseId, String teacherId) {
        return CourseManageRepository.getInstance().fetchBaseResponse(courseId, teacherId);
    }
}
