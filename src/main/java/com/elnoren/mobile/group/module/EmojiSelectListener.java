/*
 * Called back with one emoji item each time one is picked.
 */
package com.elnoren.mobile.group.module;

import com.elnoren.mobile.chat.util.SmileUtils;

public interface EmojiSelectListener {

    void onEmojiSelected(SmileUtils.EmojiItem emoji);
}
