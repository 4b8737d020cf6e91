/*
 * Tracks picked source objects, each turned by an AttachmentConverter into zero or more
 * attachments. Three structures are kept in step: sources in pick order, the flat attachments
 * list, and bySource mapping each source to its own attachments. Adding, replacing and clearing
 * update all three, then call changed, which pushes the list to a bound AttachmentViewLayout and
 * notifies the listener. Removing an item in the layout drops it and drops any source whose last
 * attachment goes.
 */
package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects picked items and the attachments they turn into; a bound layout shows the attachments.
 */
public class NoteAttachmentManager {

    public interface AttachmentConverter<T> {
        List<Attachment> convert(T obj);

        Class<T> getType();
    }

    public interface NoteAttachmentListener {
        void onChanged();
    }

    private final List<Object> sources = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Keyed by equals and hashCode, so an object equal to one already picked is ignored by
     * addAttachment.
     */
    private final Map<Object, List<Attachment>> bySource = new LinkedHashMap<>();
    private AttachmentViewLayout layout;
    private NoteAttachmentListener listener;

    public NoteAttachmentManager(Context context) {
    }

    public <T> void addAttachment(T obj, AttachmentConverter<T> converter) {
        // A null or already-present object returns early without calling changed, so the listener
        // hears nothing.
        if (obj == null || bySource.containsKey(obj)) {
            return;
        }
        sources.add(obj);
        // The converter's own list is stored in bySource. The removal handler later removes from
        // that same list, so it has to be mutable.
        List<Attachment> converted = converter.convert(obj);
        bySource.put(obj, converted);
        attachments.addAll(converted);
        changed();
    }

    public <T> void attachOne(T obj, AttachmentConverter<T> converter) {
        addAttachment(obj, converter);
    }

    public <T> void attachList(List<T> list, AttachmentConverter<T> converter) {
        for (T obj : list) {
            attachOne(obj, converter);
        }
    }

    /** The items of the converter's class are replaced by these. */
    public <T> void replaceList(List<T> list, AttachmentConverter<T> converter) {
        // Iterates a copy so sources can be removed inside the loop without a
        // ConcurrentModificationException.
        for (Object source : new ArrayList<>(sources)) {
            if (converter.getType().isInstance(source)) {
                sources.remove(source);
                attachments.removeAll(bySource.remove(source));
            }
        }
        attachList(list, converter);
        // attachList already notifies for each newly added item; this last call also covers a list
        // that adds nothing.
        changed();
    }

    public ArrayList<Attachment> getAttachments() {
        return new ArrayList<>(attachments);
    }

    /** The picked items of the class whose attachments are of the attachment type. */
    public <T> ArrayList<T> getAttachments(Class<T> type, int attachmentType) {
        ArrayList<T> ret = new ArrayList<>();
        for (Object source : sources) {
            if (!type.isInstance(source)) {
                continue;
            }
            // The break returns a source at most once, on its first attachment of the given type.
            for (Attachment a : bySource.get(source)) {
                if (a.getAttachmentType() == attachmentType) {
                    ret.add(type.cast(source));
                    break;
                }
            }
        }
        return ret;
    }

    public <T> ArrayList<T> getAttachmentsByType(Class<T> type, int attachmentType) {
        return getAttachments(type, attachmentType);
    }

    /** The picked items of the class, at most max of them. */
    public <T> ArrayList<T> getSelected(Class<T> type, int max) {
        ArrayList<T> ret = new ArrayList<>();
        for (Object source : sources) {
            // Keeps pick order and stops adding once max items are collected; max 0 or less gives
            // an empty list.
            if (type.isInstance(source) && ret.size() < max) {
                ret.add(type.cast(source));
            }
        }
        return ret;
    }

    /** Whether an attachment still waits for its upload (it has no id yet). */
    public boolean hasPending() {
        for (Attachment a : attachments) {
            // Attachments without a cloud-disk part never count as pending.
            if (a.getAtt_clouddisk() != null
                    && android.text.TextUtils.isEmpty(a.getAtt_clouddisk().getFileId())) {
                return true;
            }
        }
        return false;
    }

    public void bindAttachmentView(AttachmentViewLayout layout) {
        this.layout = layout;
        layout.setOnItemRemovedListener(attachment -> {
            attachments.remove(attachment);
            // Searches a copy of every source's list, so each source holding the removed
            // attachment loses it.
            for (Object source : new ArrayList<>(sources)) {
                List<Attachment> of = bySource.get(source);
                if (of.remove(attachment) && of.isEmpty()) {
                    sources.remove(source);
                    bySource.remove(source);
                }
            }
            // Only the listener is told here; setAttachmentList is not called again.
            if (listener != null) {
                listener.onChanged();
            }
        });
        // Binding fills the new layout with the current attachments at once.
        changed();
    }

    /** Whether the shown attachments can be removed; picking more stays possible. */
    public void setAttachmentEnabled(boolean enabled) {
        if (layout != null) {
            layout.setEditMode(enabled);
            layout.setAttachmentList(attachments);
        }
    }

    public void setOnChangedListener(NoteAttachmentListener listener) {
        this.listener = listener;
    }

    public void clear() {
        sources.clear();
        attachments.clear();
        bySource.clear();
        changed();
    }

    private void changed() {
        if (layout != null) {
            layout.setAttachmentList(attachments);
        }
        if (listener != null) {
            listener.onChanged();
        }
    }
}
