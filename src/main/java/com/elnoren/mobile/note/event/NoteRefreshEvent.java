package com.elnoren.mobile.note.event;

/**
 * The note lists should load again.
 */
public class NoteRefreshEvent {
}
