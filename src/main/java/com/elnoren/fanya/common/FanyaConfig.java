package com.elnoren.fanya.common;

public class FanyaConfig {

    /** The course pages are served from the alternate host. */
    public static boolean useAlternateHost = false;
}
