package com.elnoren.fanya.aphone;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

/**
 * The class as the class screen takes it: a copy carrying its course.
 */
public class ClazzDataHelper {

    public static Clazz createClazzData(Clazz clazz, Course course) {
        Clazz data = new Clazz();
        data.id = clazz.id;
        data.name = clazz.name;
        data.course = course;
        return data;
    }
}
