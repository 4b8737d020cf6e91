package com.elnoren.mobile.chat.util;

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
        for (int i = 1; i <= 35; i++) {
            listPanelSmile.add(new EmojiItem(String.format("[e%02d]", i), R.drawable.ic_smile_placeholder));
        }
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
