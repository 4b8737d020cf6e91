package com.elnoren.mobile;

/**
 * Base addresses of the course backend that the Retrofit APIs are made on.
 */
public class ApiConstants {

    public static final String BASE_URL = "https://mobilelearn.example/";
    public static final String API_HOST = "https://mooc1-api.example/";
    public static final String COURSE_BASE_URL = "https://course-api.example/";
    public static final String STUDY_BASE_URL = "https://mooc1-api.studyhub.example/";
}
