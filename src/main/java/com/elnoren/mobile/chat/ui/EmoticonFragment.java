/*
 * Builds a tap-to-pick emoticon strip. onCreateView inflates one cell for each entry of
 * SmileUtils.EMOJIS into the fragment's LinearLayout, showing the code as text with the picture
 * above it. A tap passes that cell's item to whichever listener is set at the moment of the tap,
 * so the listener may be set before or after the view is made.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.module.EmojiSelectListener;

/**
 * The emoticon picker: one cell an emoticon; a tap hands it to the listener.
 */
public class EmoticonFragment extends Fragment {

    /**
     * Only one listener is kept, and both setEmojiSelectListener and setInputBarListener overwrite
     * it, so the later call wins.
     */
    private EmojiSelectListener emojiSelectListener;

    public static EmoticonFragment newInstance(Bundle args) {
        EmoticonFragment fragment = new EmoticonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setEmojiSelectListener(EmojiSelectListener emojiSelectListener) {
        this.emojiSelectListener = emojiSelectListener;
    }

    public void setInputBarListener(InputBarListener inputBarListener) {
        // Adapts an InputBarListener by method reference, so only its onEmojiSelected is used
        // here.
        this.emojiSelectListener = inputBarListener::onEmojiSelected;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_emoticon, container, false);
        for (final SmileUtils.EmojiItem item : SmileUtils.EMOJIS) {
            TextView cell = (TextView) inflater.inflate(R.layout.item_emoticon, view, false);
            cell.setText(item.code);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, item.resId, 0, 0);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made while no listener is set are dropped.
                    if (emojiSelectListener != null) {
                        emojiSelectListener.onEmojiSelected(item);
                    }
                }
            });
            view.addView(cell);
        }
        return view;
    }
}
