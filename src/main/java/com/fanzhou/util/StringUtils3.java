/*
 * Null-tolerant string checks, plus a plain-text copy to the system clipboard.
 */
package com.fanzhou.util;

public class StringUtils3 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Empty or only white space.
     */
    public static boolean isBlank(String s) {
        // trim removes every character up to the space code, so "\t\n " counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Equal strings, or both null.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void copyToClipboard(android.content.Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
    }

    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }
}
