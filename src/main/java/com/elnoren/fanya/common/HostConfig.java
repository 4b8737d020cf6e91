/*
 * Two mutable static host names, labelled old and new.
 */
package com.elnoren.fanya.common;

public class HostConfig {

    public static String oldHost = "photo.example";
    public static String newHost = "photo-test.example";
}
