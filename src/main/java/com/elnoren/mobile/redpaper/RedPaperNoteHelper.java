package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;

import java.util.List;

/**
 * Links the red packets sent with a note to it (stype 4: a note, sid its cid).
 */
public class RedPaperNoteHelper {

    public static void attachToNote(Note note, List<Attachment> attachments) {
        RedPaperParam param = new RedPaperParam();
        param.setSid(note.getCid());
        param.setName(note.getTitle());
        param.setStype("4");
        RedPaperHelper.attach(param, attachments);
    }
}
