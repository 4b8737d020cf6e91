/*
 * Plain stand-in for the video player engine's shared state, which is not part of this build.
 */
package com.elnoren.videoplayer.manager;

public class VideoManager {

    private static boolean released;

    public static void release() {
        released = true;
    }
}
