package com.elnoren.fanya.common;

/**
 * Addresses of the course service.
 */
public class FanyaUrls {

    public static final String BASE_URL = "https://mooc.example/";
}
