package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * What an input bar's panels tell the screen that types.
 */
public interface InputBarListener {

    void onEmojiSelected(SmileUtils.EmojiItem emojiItem);

    default void onExpressionSelected(ExpressionInfo expressionInfo) {
    }

    default void onActionSelected(int position) {
    }

    default boolean onTextSend(CharSequence text) {
        return false;
    }

    default void onPanelClosed() {
    }
}
