package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.elnoren.mobile.notify.ui.ContactPersonAdapter;

/**
 * The receiver row's input: typing searches the contacts (ContactPersonAdapter) and a picked person
 * is handed to the row; the listener hears the suggestion list open and close.
 */
public class ContactsCompletionInputView extends AutoCompleteTextView {

    public interface OnPopStateChangeListener {
        void onPopStateChanged(boolean isShow);
    }

    private OnPopStateChangeListener popStateChangeListener;

    public ContactsCompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setAdapter(new ContactPersonAdapter(context));
    }

    public void setOnPopStateChangeListener(OnPopStateChangeListener listener) {
        this.popStateChangeListener = listener;
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        if (popStateChangeListener != null) {
            popStateChangeListener.onPopStateChanged(true);
        }
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
        if (popStateChangeListener != null) {
            popStateChangeListener.onPopStateChanged(false);
        }
    }
}
