/*
 * Plain stand-in for the rich-text editor library's HTML converter, which is not served here:
 * it hands back the HTML as it is and the src of each of its images and links to files.
 */
package com.elnoren.libhtmleditor.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlConverter {

    private static final Pattern SRC = Pattern.compile("(?:src|href)=\"([^\"]*)\"");

    public interface ConvertCallback {
        void onConverted(String content, List<String> files);

        void onConvertError();
    }

    public static HtmlConverter getInstance(Context context) {
        return new HtmlConverter();
    }

    public void convert(String html, ConvertCallback callback) {
        if (html == null) {
            callback.onConvertError();
            return;
        }
        List<String> files = new ArrayList<>();
        Matcher matcher = SRC.matcher(html);
        while (matcher.find()) {
            files.add(matcher.group(1));
        }
        callback.onConverted(html, files);
    }
}
