package com.selnevio.files;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own folder for note files, set once when the app starts.
 */
public final class AppStorage {
    private static Context context;

    private AppStorage() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return getContext();
    }

    private static File dir() {
        File dir = new File(context.getFilesDir(), "notes");
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder of the notes' temporary files, as a path ending with a separator.
     */
    public static String getTempDir() {
        return subDir("temp");
    }

    /**
     * The folder of the compressed pictures, as a path ending with a separator.
     */
    public static String getCompressDir() {
        return subDir("compress");
    }

    private static String subDir(String name) {
        File dir = new File(dir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String makeFilePath(String name, String suffix) {
        return new File(dir(), name + suffix).getAbsolutePath();
    }

    public static String getFilePath(String name, String suffix) {
        return new File(dir(), name + "." + suffix).getAbsolutePath();
    }

    /**
     * The paths of the files whose names start with the prefix and end with the suffix.
     */
    public static List<String> listFiles(String prefix, String suffix) {
        List<String> paths = new ArrayList<>();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix)) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
