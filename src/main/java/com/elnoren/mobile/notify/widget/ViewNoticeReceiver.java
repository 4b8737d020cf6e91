package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The receiver row and, under a divider, the copy row of the notice editor; a receiver dragged from
 * one row and dropped on the other moves there.
 */
public class ViewNoticeReceiver extends LinearLayout {

    public final android.widget.TextView titleView;
    public final WordWrapViewReceiver receiverView;
    public final View ccDivider;
    public final WordWrapViewReceiver ccReceiverView;

    public ViewNoticeReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new android.widget.TextView(context);
        titleView.setText("接收人");
        addView(titleView);
        receiverView = new WordWrapViewReceiver(context, null);
        ccDivider = new View(context);
        ccDivider.setBackgroundColor(0xFFDDDDDD);
        ccReceiverView = new WordWrapViewReceiver(context, null);
        addView(receiverView);
        addView(ccDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(ccReceiverView);
    }

    /** The drop point (in this view) moves the dragged receiver to the row under it. */
    public void moveItem(int from, int to, int x, int y) {
        Parcelable fromMain = receiverView.takeDragging();
        Parcelable fromCc = ccReceiverView.takeDragging();
        boolean onCc = y >= ccReceiverView.getTop();
        if (fromMain != null && onCc) {
            move(fromMain, receiverView, ccReceiverView);
        } else if (fromCc != null && !onCc) {
            move(fromCc, ccReceiverView, receiverView);
        }
    }

    private static void move(Parcelable item, WordWrapViewReceiver from, WordWrapViewReceiver to) {
        from.getSelPersonInfo().removeItem(item);
        to.getSelPersonInfo().addItem(item);
        from.refresh();
        to.refresh();
    }

    /** The point of this view on the screen. */
    public Point getScreenPoint(int x, int y) {
        int[] at = new int[2];
        getLocationOnScreen(at);
        return new Point(at[0] + x, at[1] + y);
    }
}
