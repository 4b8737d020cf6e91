package com.elnoren.videoplayer.subtitles.format;

/**
 * A subtitle file that does not follow its format.
 */
public class FatalParsingException extends Exception {

    public FatalParsingException(String message) {
        super(message);
    }
}
