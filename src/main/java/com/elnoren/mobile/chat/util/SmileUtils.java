package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.R;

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

    public static class EmojiItem {
        public final String code;
        public final int resId;

        public EmojiItem(String code, int resId) {
            this.code = code;
            this.resId = resId;
        }
    }
}
