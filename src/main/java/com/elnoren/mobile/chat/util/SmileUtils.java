/*
 * Keeps two emoticon tables, a fixed list of three and a panel list of 35. It turns text into a
 * Spannable in which each code from either table is drawn as its picture.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoticons the app offers: each one's text code and picture.
 */
public class SmileUtils {

    public static final List<EmojiItem> EMOJIS = Arrays.asList(
            new EmojiItem("[微笑]", R.drawable.ee_1),
            new EmojiItem("[大笑]", R.drawable.ee_2),
            new EmojiItem("[流泪]", R.drawable.ee_3));

    /** The emoticons of the smile panel, in its order. */
    public static final List<EmojiItem> listPanelSmile = new ArrayList<>();

    static {
        // Codes run from [e01] to [e35], because %02d pads i to two digits: i = 7 gives [e07].
        for (int i = 1; i <= 35; i++) {
            listPanelSmile.add(new EmojiItem(String.format("[e%02d]", i), R.drawable.ic_smile_placeholder));
        }
    }

    /**
     * The text with each emoticon code shown as its picture.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // The text itself is left unchanged. Only ImageSpans over each code's characters are
        // added.
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (List<EmojiItem> list : Arrays.asList(EMOJIS, listPanelSmile)) {
            for (EmojiItem item : list) {
                // Each search starts just after the previous match, so every repeat of a code is
                // covered and matches of one code never overlap. For example, "[e01][e01]" gets
                // spans from 0 to 5 and from 5 to 10.
                for (int i = plain.indexOf(item.code); i >= 0; i = plain.indexOf(item.code, i + item.code.length())) {
                    spannable.setSpan(new ImageSpan(context, item.resId), i, i + item.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    public static Spannable getSmiledText(Context context, EmojiItem item) {
        return getSmiledText(context, item.code);
    }

    public static class EmojiItem {
        public final String code;
        public final int resId;

        public EmojiItem(String code, int resId) {
            this.code = code;
            this.resId = resId;
        }
    }
}
