/*
 * Maps the server's numeric file type to a VoiceNoteItem.Type. The private constructor keeps the
 * class from being instantiated.
 */
package com.selnevio.recordereditor.entity;

/**
 * The kinds of a note's attachments, by the fileType number the server gives.
 */
public final class PreviewItem {

    private PreviewItem() {
    }

    public static VoiceNoteItem.Type translateTypes(int fileType) {
        // Codes 1 to 5 and 9 each have their own kind; any other number, including 0, 6 to 8 and
        // negatives, falls to OTHER, so an unknown code never fails. For example, 3 gives VIDEO
        // and 7 gives OTHER.
        switch (fileType) {
            case 1:
                return VoiceNoteItem.Type.IMAGE;
            case 2:
                return VoiceNoteItem.Type.VOICE;
            case 3:
                return VoiceNoteItem.Type.VIDEO;
            case 4:
                return VoiceNoteItem.Type.DOCUMENT;
            case 5:
                return VoiceNoteItem.Type.FOLDER;
            case 9:
                return VoiceNoteItem.Type.NOTE;
            default:
                return VoiceNoteItem.Type.OTHER;
        }
    }
}
