package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.dao.NoteImageDao;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a note's content. An image stands in the content as <img src="CODE"/>, CODE being
 * the image's code; its file and URL are in the note image store.
 */
public class ContentItems {

    private static final Pattern IMAGE = Pattern.compile("<img\\s+src=\"([^\"]+)\"\\s*/?>");

    private final Context context;
    private String contentText;

    public ContentItems(Context context) {
        this.context = context;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /**
     * The content's images in order; one not in the store has only its code.
     */
    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        if (contentText == null) {
            return images;
        }
        Matcher matcher = IMAGE.matcher(contentText);
        while (matcher.find()) {
            NoteImage image = NoteImageDao.getInstance(context).getNoteImage(matcher.group(1));
            if (image == null) {
                image = new NoteImage();
                image.setCode(matcher.group(1));
            }
            images.add(image);
        }
        return images;
    }
}
