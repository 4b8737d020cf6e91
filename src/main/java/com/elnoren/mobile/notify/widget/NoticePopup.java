package com.elnoren.mobile.notify.widget;

import android.widget.PopupWindow;

/**
 * A popup over the notice editor.
 */
public class NoticePopup extends PopupWindow {
}
