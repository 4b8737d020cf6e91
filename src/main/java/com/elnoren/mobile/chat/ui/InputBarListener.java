package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * What an input bar's panels tell the screen that types.
 */
public interface InputBarListener {

    void onEmojiSelected(SmileUtils.EmojiItem emojiItem);
}
