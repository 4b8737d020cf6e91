package com.elnoren.video.config;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps the videos it makes.
 */
public class VideoConfig {

    public static final String VIDEO_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/video").getPath();
}
