/*
 * A TextView that tracks its own selected flag and mirrors it into the view's selected state,
 * which picks the selected background set by TagContainerLayout. Its nested listener interface
 * carries the container's tap callback.
 */
package com.selnevio.core.views.components;

import android.content.Context;
import android.widget.TextView;

/**
 * One tag of a {@link TagContainerLayout}; it can be selected.
 */
public class TagView extends TextView {

    /**
     * Only onTagClick must be written; the other callbacks default to doing nothing, and
     * TagContainerLayout calls only onTagClick.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        default void onTagLongClick(int position, String text) {
        }

        default void onTagCrossClick(int position) {
        }

        default void onSelectedTagDrag(int position, String text) {
        }

        default void onTagLongClick(int position) {
        }

        default void onTagSelected(int position, String text) {
        }

        default void onTagDeleted(int position, String text) {
        }
    }

    /**
     * Read by TagContainerLayout to find the selected positions.
     */
    private boolean viewSelected;

    public TagView(Context context, String text) {
        super(context);
        setText(text);
    }

    public boolean getIsViewSelected() {
        return viewSelected;
    }

    public void selectView() {
        viewSelected = true;
        // Setting the view state is what switches the background to its state_selected drawable.
        setSelected(true);
    }

    public void deselectView() {
        viewSelected = false;
        setSelected(false);
    }
}
