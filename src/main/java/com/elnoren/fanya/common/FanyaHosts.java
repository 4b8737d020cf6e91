/*
 * Two mutable static host names, a default one and an alternate one.
 */
package com.elnoren.fanya.common;

public class FanyaHosts {

    public static String defaultHost = "mooc.example";
    public static String alternateHost = "mooc-alt.example";
}
