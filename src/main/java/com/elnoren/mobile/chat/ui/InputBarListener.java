package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * What an input bar's panels tell the screen that types.
 */
public interface InputBarListener {

    void onEmojiSelected(SmileUtils.EmojiItem emojiItem);

    default void onInputClick() {
    }

    /** True when the text was sent. */
    default boolean onSendText(CharSequence s) {
        return false;
    }

    /** A panel item, by its label's string id. */
    default void onItemClick(int tabId) {
    }

    default void onExpressionClick(ExpressionInfo expressionInfo) {
    }

    default void onExpressionSelected(ExpressionInfo expressionInfo) {
    }

    default void onActionSelected(int position) {
    }

    default boolean onTextSend(CharSequence text) {
        return false;
    }

    default void onPanelClosed() {
    }

    /** The bar switched between the keyboard and the expression panel. */
    default void onSwitchChanged(boolean isExpressionKeyboardShown) {
    }

    default void onKeyboardShown() {
    }

    default void onKeyboardHidden() {
    }
}
