/*
 * Builds one TextView per group name and lays the children out left to right, wrapping to a new
 * row when the next child would pass the width. Each child is followed by a 16-pixel gap across
 * and between rows. Selection colours are fixed when setLabels runs, from allSelected or the
 * listener's isItemSelected. The listener hears label taps, and from the optional input field it
 * hears text changes, additions and deletions, so the owner keeps the list and calls setLabels
 * again.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;

import java.util.List;

/**
 * Group labels that wrap into rows. Tapping a label tells the listener its index; a selected label
 * is blue. With input on, a field after the labels adds a label on "done" and removes the last one
 * on delete when empty.
 */
public class LabelView extends ViewGroup {

    public interface LabelOperateListener {
        void onItemClicked(int index);

        void onLastItemRemoved();

        void onItemAdded(String newLabel);

        void onInputChanged(String content);

        boolean isItemSelected(int index);
    }

    /**
     * setLabels asks this listener which labels are selected, so it must be set before setLabels
     * for those colours to show.
     */
    private LabelOperateListener listener;
    /**
     * Created on the first setLabels call with input and reused after that, so typed text survives
     * a rebuild.
     */
    private EditText input;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemOperateListener(LabelOperateListener listener) {
        this.listener = listener;
    }

    /**
     * Returns trimmed text, or "" when no field exists.
     */
    public String getEditTextVal() {
        return input == null ? "" : input.getText().toString().trim();
    }

    /**
     * @param withInput shows the input field after the labels
     * @param allSelected every label shows selected, else the listener decides
     */
    public void setLabels(List<PersonGroup> labels, boolean withInput, boolean allSelected) {
        // Every call rebuilds all the label views. A change in selection needs another call to
        // update the colours.
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i).getName());
            label.setPadding(24, 8, 24, 8);
            // allSelected takes precedence, and the listener is not asked then.
            boolean selected = allSelected || (listener != null && listener.isItemSelected(i));
            label.setBackgroundColor(selected ? Color.parseColor("#0099ff") : Color.parseColor("#e0e0e0"));
            label.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(index);
                    }
                }
            });
            addView(label);
        }
        if (withInput) {
            if (input == null) {
                input = new EditText(getContext());
                input.setHint("添加分组");
                input.setSingleLine(true);
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Text that is blank after trimming adds nothing, but the action is still
                        // consumed.
                        String text = getEditTextVal();
                        if (text.length() > 0) {
                            // Clearing the field fires afterTextChanged, so onInputChanged("")
                            // comes before onItemAdded.
                            input.setText("");
                            if (listener != null) {
                                listener.onItemAdded(text);
                            }
                        }
                        return true;
                    }
                });
                input.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Acts only on key-down with an empty field, so each press removes one
                        // label, while deleting characters passes through.
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                                && input.getText().length() == 0 && listener != null) {
                            listener.onLastItemRemoved();
                            return true;
                        }
                        return false;
                    }
                });
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (listener != null) {
                            listener.onInputChanged(s.toString());
                        }
                    }
                });
            }
            // Added last so that the field follows the labels. removeAllViews detached it, so it
            // is re-added on every call.
            addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most as wide as this view.
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
            // A child that does not fit starts a new row unless it is first in its row. With width
            // 300 and children 120, 120 and 100, x reaches 136, then 272, and 272 + 100 > 300
            // wraps the third child.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + 16;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + 16;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The total height is the rows' heights plus 16 between rows, with no gap after the last
        // row.
        setMeasuredDimension(width, y + rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the same wrap rule as onMeasure, so the children land within the measured
            // height.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + 16;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + 16;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
