/*
 * Keeps a list of tag texts alongside one TagView child for each text, always inserting and
 * removing both at the same index. Tags flow left to right and wrap to a new row when the next one
 * does not fit. onMeasure and onLayout repeat the same wrap rule with a gap of half the text size.
 * Taps go to the listener only while clickable is on. Selection goes through the TagView's own
 * flag while selectable is on. Style setters affect only tags added after them.
 */
package com.selnevio.core.views.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its tags out in rows that wrap; tags can be tapped and selected.
 */
public class TagContainerLayout extends ViewGroup {
    /**
     * Kept parallel to the children: index i of this list is the text of child i.
     */
    private final List<String> tags = new ArrayList<>();
    private TagView.OnTagClickListener listener;
    private float tagTextSize = 14;
    private float borderWidth;
    private int borderColor;
    private boolean clickable, selectable;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setTagTextSize(float size) {
        tagTextSize = size;
    }

    public void setIsTagViewClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setIsTagViewSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Assumes every child is a TagView, which holds as long as children come in only through
     * addTag.
     */
    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void addTag(final String text) {
        addTag(text, tags.size());
    }

    public void addTag(final String text, int position) {
        final TagView tag = new TagView(getContext(), text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        // Padding follows the text size; at 14 px: 7 px left and right, 3 px top and bottom.
        int pad = (int) (tagTextSize / 2);
        tag.setPadding(pad, pad / 2, pad, pad / 2);
        StateListDrawable bg = new StateListDrawable();
        // The selected state goes first because a StateListDrawable uses the first state that
        // matches, and the empty set matches every state.
        bg.addState(new int[]{android.R.attr.state_selected}, shape(Color.rgb(0x3d, 0x8b, 0xf2)));
        bg.addState(new int[]{}, shape(Color.rgb(0xee, 0xee, 0xee)));
        tag.setBackground(bg);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable && listener != null) {
                    // The index is looked up at tap time, so it stays right after tags are
                    // inserted or removed before this one.
                    listener.onTagClick(indexOfChild(v), text);
                }
            }
        });
        // List and child are inserted at the same index; an index past the end throws before any
        // view is added.
        tags.add(position, text);
        addView(tag, position);
    }

    public void setTags(List<String> texts) {
        removeAllTags();
        for (String text : texts) {
            addTag(text);
        }
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    /**
     * Turns the selected child positions into texts through the parallel list.
     */
    public List<String> getSelectedTagViewText() {
        List<String> texts = new ArrayList<>();
        for (int i : getSelectedTagViewPositions()) {
            texts.add(tags.get(i));
        }
        return texts;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // Uses the border width and colour at the time the tag is created; later setBorderWidth or
        // setBorderColor calls leave existing tags as they are.
        d.setStroke((int) borderWidth, borderColor);
        return d;
    }

    public void removeTag(int position) {
        tags.remove(position);
        removeViewAt(position);
    }

    public void selectTagView(int position) {
        // Does nothing unless selectable is on; an index with no child throws.
        if (selectable) {
            getTagView(position).selectView();
        }
    }

    public void deselectTagView(int position) {
        if (selectable) {
            getTagView(position).deselectView();
        }
    }

    public List<Integer> getSelectedTagViewPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getTagView(i).getIsViewSelected()) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked wrap with width 100, gap 7 and three tags 40 px wide: tag 1 ends at x=47; tag 2
        // fits (47+40≤100) and x becomes 94; tag 3 overflows (134>100) and starts a new row at y =
        // row height + 7.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = (int) (tagTextSize / 2);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST keeps any tag from measuring wider than the container.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The x > 0 check lets a tag wider than the row sit alone on its own row rather than
            // leave an empty row above it.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the last row's bottom, limited by the parent's height spec.
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int gap = (int) (tagTextSize / 2);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must match onMeasure's wrap rule exactly, or the rows would not fit the measured
            // height.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
