/*
 * Plain stand-in for the rich-text editor library's tool ids, which is not served here.
 */
package com.elnoren.libhtmleditor.util;

public class EditorTools {
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int IMAGE = 3;
    public static final int ATTACHMENT = 4;
    public static final int QUOTE = 5;
    public static final int UNDO = 6;
    public static final int FONT_COLOR = 7;
    public static final int FONT_SIZE = 8;
    public static final int UNDERLINE = 9;
    public static final int LINK = 10;
    public static final int ALIGN_CENTER = 11;
    public static final int UNORDERED_LIST = 12;
    public static final int ORDERED_LIST = 13;
    public static final int ALIGN_LEFT = 14;
    public static final int STRIKE_THROUGH = 15;
    public static final int REDO = 16;
    public static final int CLEAR_FORMAT = 17;
}
