/*
 * Builds a horizontal row of three text buttons, one per entry of NAMES, each tagged with the note
 * type at the same index of TYPES. A tap highlights that type and passes it to the listener. The
 * last entry's -1 is passed on without changing the highlight. setSelect colours whichever child's
 * tag equals the given type, and reset shows the panel with no child highlighted.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The note panel: pen kinds to draw with, and "完成" to stop.
 */
public class NotePanelView extends LinearLayout {

    public interface OnNotePanelClickListener {
        void onNoteEditAction(int noteType);
    }

    private static final String[] NAMES = {"画笔", "直线", "完成"};
    /**
     * Matched to NAMES by index; -1 is the one entry that is never highlighted.
     */
    private static final int[] TYPES = {5, 2, -1};
    private OnNotePanelClickListener listener;

    public NotePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xEE333333);
        for (int i = 0; i < NAMES.length; i++) {
            final int type = TYPES[i];
            TextView view = new TextView(context);
            view.setText(NAMES[i]);
            view.setTag(type);
            view.setTextColor(Color.WHITE);
            view.setPadding(24, 24, 24, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type != -1) setSelect(type);
                    // With no listener set, a tap only changes the highlight.
                    if (listener != null) listener.onNoteEditAction(type);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnNotePanelClickListener(OnNotePanelClickListener listener) {
        this.listener = listener;
    }

    /** Shows the panel with nothing chosen. */
    public void reset() {
        setVisibility(VISIBLE);
        setSelect(0);
    }

    public void setSelect(int noteType) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            // The tag is a boxed Integer and is compared by value. Example: setSelect(2) colours
            // the second child amber and the others white, while 0 matches no tag.
            view.setTextColor(view.getTag().equals(noteType) ? 0xFFFFA000 : Color.WHITE);
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
