package com.selnevio.recordereditor.activity.model;

import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A note being played or written: the note, its items and the audio player.
 */
public class NoteModel {
    private NoteInfo note;
    private final List<VoiceNoteItem> items = new ArrayList<>();

    public PlayerUtils getPlayer() {
        return PlayerUtils.getInstance();
    }

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public List<VoiceNoteItem> getItems() {
        return items;
    }
}
