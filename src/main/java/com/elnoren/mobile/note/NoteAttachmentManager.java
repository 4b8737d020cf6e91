package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects picked items and the attachments they turn into.
 */
public class NoteAttachmentManager {

    public interface AttachmentConverter<T> {
        List<Attachment> convert(T obj);

        Class<T> getType();
    }

    private final List<Object> sources = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();

    public NoteAttachmentManager(Context context) {
    }

    public <T> void addAttachment(T obj, AttachmentConverter<T> converter) {
        if (obj == null) {
            return;
        }
        sources.add(obj);
        attachments.addAll(converter.convert(obj));
    }

    public List<Attachment> getAttachments() {
        return new ArrayList<>(attachments);
    }

    /** The picked items of the class, at most max of them. */
    public <T> ArrayList<T> getSelected(Class<T> type, int max) {
        ArrayList<T> ret = new ArrayList<>();
        for (Object source : sources) {
            if (type.isInstance(source) && ret.size() < max) {
                ret.add(type.cast(source));
            }
        }
        return ret;
    }

    public void clear() {
        sources.clear();
        attachments.clear();
    }
}
