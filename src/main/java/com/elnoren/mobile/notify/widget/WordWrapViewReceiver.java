/*
 * Builds a vertical layout with a top row (label, contact completion input, a handwrite image that
 * starts hidden, add button) and below it a container with one text chip per receiver of the
 * SelPersonInfo. Picking a suggestion or tapping a chip goes through changed(), which rebuilds the
 * chips and then calls onItemsChanged, while refresh alone only rebuilds. A long press stores the
 * chip's item in dragging and posts a StartDragEvent at the chip's screen position, and
 * takeDragging hands that item over once. setCanChangeReceiver disables the input, hides the add
 * button and turns chip taps and drags into no-ops.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.event.StartDragEvent;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

/**
 * One receiver row: its label, the chosen receivers (a tap removes one), the input that searches
 * contacts, and the add button that opens the picker (shown while the receivers may change).
 */
public class WordWrapViewReceiver extends LinearLayout {

    /**
     * Callbacks: deletions by tap are reported only for a person or a Clazz, every change made
     * here calls onItemsChanged, and the add button calls onAddClick.
     */
    public interface ItemListener {
        void onPersonDeleted(ContactPersonInfo person);

        void onClazzDeleted(Clazz clazz);

        void onItemsChanged();

        void onAddClick();
    }

    private final TextView labelView;
    public final LinearLayout container;
    public final ContactsCompletionInputView inputView;
    public final ImageView handwriteView;
    private final ImageView addView;
    /**
     * The selection is kept by reference, so items added or removed here change the object the
     * caller passed and gets back from getSelPersonInfo; while null, no chips are shown and picks
     * are ignored.
     */
    private SelPersonInfo selPersonInfo;
    private ItemListener itemListener;
    private boolean allowDrag = true;
    private boolean canChangeReceiver = true;
    /**
     * The item of the chip last long-pressed; null when no drag is pending.
     */
    private Parcelable dragging;

    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        inputView = new ContactsCompletionInputView(context, null);
        handwriteView = new ImageView(context);
        handwriteView.setVisibility(GONE);
        addView = new ImageView(context);
        addView.setImageResource(R.drawable.topic_img_add);
        addView.setContentDescription("添加");
        LinearLayout row = new LinearLayout(context);
        row.addView(labelView);
        // Width 0 with weight 1 gives the input all of the row's spare width, and the label and
        // images keep their own size.
        row.addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(handwriteView);
        row.addView(addView);
        addView(row);
        addView(container);
        addView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onAddClick();
            }
        });
        inputView.setOnItemClickListener((parent, view, position, id) -> {
            Object picked = parent.getItemAtPosition(position);
            // Only a ContactPersonInfo that is not already in list_person (by contains) is added,
            // so picking the same person twice keeps one entry; other kinds of suggestion are
            // dropped.
            if (selPersonInfo != null && picked instanceof ContactPersonInfo
                    && !selPersonInfo.list_person.contains(picked)) {
                selPersonInfo.addItem(picked);
                changed();
            }
            // The typed text is cleared whether or not anything was added.
            inputView.setText("");
        });
    }

    public void setTextStr(int resId) {
        labelView.setText(resId);
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public void setCanChangeReceiver(boolean canChangeReceiver) {
        this.canChangeReceiver = canChangeReceiver;
        inputView.setEnabled(canChangeReceiver);
        addView.setVisibility(canChangeReceiver ? VISIBLE : GONE);
    }

    public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
        refresh();
    }

    public SelPersonInfo getSelPersonInfo() {
        return selPersonInfo;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /** Back on screen: drops the drag in progress and shows the selection and tells the listener (a picker may have changed it). */
    public void unregister() {
        dragging = null;
        changed();
    }

    /**
     * Returns the pending dragged item and clears it, so a second call returns null until the next
     * long press.
     */
    Parcelable takeDragging() {
        Parcelable item = dragging;
        dragging = null;
        return item;
    }

    /** Shows the receivers of the selection again (the pickers change it while this screen waits). */
    public void refresh() {
        // Cleared first so each call rebuilds every chip from scratch; a null selection leaves the
        // container empty.
        container.removeAllViews();
        if (selPersonInfo == null) {
            return;
        }
        selPersonInfo.updateData(true);
        for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
            // Each chip's listeners capture their own item, so a tap removes that item even after
            // the list was rebuilt.
            final Parcelable item = selPersonInfo.getSelDataInfo().get(i).getObj();
            TextView chip = new TextView(getContext());
            chip.setText(nameOf(item));
            chip.setOnClickListener(v -> {
                if (!canChangeReceiver) {
                    return;
                }
                // The item is removed whatever its kind, but only persons and Clazz get their own
                // callback; a Group, department or chat group is reported through onItemsChanged
                // alone.
                selPersonInfo.removeItem(item);
                if (itemListener != null) {
                    if (item instanceof ContactPersonInfo) {
                        itemListener.onPersonDeleted((ContactPersonInfo) item);
                    } else if (item instanceof Clazz) {
                        itemListener.onClazzDeleted((Clazz) item);
                    }
                }
                changed();
            });
            chip.setOnLongClickListener(v -> {
                if (!allowDrag || !canChangeReceiver) {
                    // Returning false leaves the long press unconsumed, so no drag starts.
                    return false;
                }
                dragging = item;
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                EventBus.getDefault().post(new StartDragEvent(getContext(), at[0], at[1], Collections.singletonList(v)));
                return true;
            });
            container.addView(chip);
        }
    }

    /**
     * The chips are rebuilt before the listener is called, so the listener sees the updated row.
     */
    private void changed() {
        refresh();
        if (itemListener != null) {
            itemListener.onItemsChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus rebuilds the chips but, unlike unregister, does not call the
        // listener.
        if (hasWindowFocus) {
            refresh();
        }
    }

    /**
     * Checked in this order; Clazz uses its name field, and any other object falls back to
     * String.valueOf, which gives "null" for null.
     */
    private static String nameOf(Object item) {
        if (item instanceof ContactPersonInfo) {
            return ((ContactPersonInfo) item).getName();
        } else if (item instanceof Group) {
            return ((Group) item).getName();
        } else if (item instanceof ContactsDepartmentInfo) {
            return ((ContactsDepartmentInfo) item).getName();
        } else if (item instanceof AttChatGroup) {
            return ((AttChatGroup) item).getGroupName();
        } else if (item instanceof Clazz) {
            return ((Clazz) item).name;
        }
        return String.valueOf(item);
    }
}
