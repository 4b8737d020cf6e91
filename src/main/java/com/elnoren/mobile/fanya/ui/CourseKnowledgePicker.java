/*
 * One instance is shared by the whole process and holds at most one listener. Setting a new
 * listener replaces the old one, and getListener returns null until one is set.
 */
package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.List;

/**
 * Hands the chapters picked on CourseChapterSelectorActivity to whoever waits for them.
 */
public class CourseKnowledgePicker {

    public interface OnKnowledgeSelectedListener {
        void onKnowledgeSelected(Course course, List<Knowledge> knowledges);
    }

    private static final CourseKnowledgePicker instance = new CourseKnowledgePicker();

    /**
     * Stays set until it is replaced or cleared with null.
     */
    private OnKnowledgeSelectedListener listener;

    public static CourseKnowledgePicker getInstance() {
        return instance;
    }

    public OnKnowledgeSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnKnowledgeSelectedListener listener) {
        this.listener = listener;
    }
}
