package com.elnoren.fanya.common.model;

/**
 * The course and class the course and discussion screens are showing, passed between them.
 */
public class CurrentCourse {

    public static Course course;
    public static Clazz clazz;
}
