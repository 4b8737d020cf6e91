package com.elnoren.mobile.fanya.model;

/**
 * The reply with a class's grade weights: {"result":1,"data":{...}}.
 */
public class CourseWeightResponse {

    private int result;
    private CourseWeight data;

    public int getResult() {
        return result;
    }

    public CourseWeight getData() {
        return data;
    }
}
