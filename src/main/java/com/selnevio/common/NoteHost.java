package com.selnevio.common;

import java.util.Map;

/**
 * The screen that hosts a recording note (also named com.selnevio.files.NoteHost): it hears the
 * recording's time and state, the saved files of a page, and a restored page.
 */
public interface NoteHost {
    void onTimeUpdate(long time, String text);

    void onStatusChanged(boolean status);

    void onAudioData(byte[] buffer, int offset, int count);

    void onRecordFilesSaved(String drawBoardPath, String audioPath);

    void onVoiceMapLoaded(Map map);
}
