package com.elnoren.fanya.common;

public class AppConfig {

    /** A debug build reads the pictures from the new host. */
    public static boolean debugMode = false;
}
