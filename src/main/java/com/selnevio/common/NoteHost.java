package com.selnevio.common;

/**
 * The screen that hosts a recording note (also named com.selnevio.files.NoteHost); the recorder
 * service keeps it while recording.
 */
public interface NoteHost {
}
