/*
 * Builds a four-column grid of text items from one of two fixed string-id arrays, chosen by the
 * "UI_FLAG" argument. Each tap is forwarded to the InputBarListener as the item's string resource
 * id.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.InputBarListener;

/**
 * The notice editor's attachment panel: one item a kind of attachment; a tapped item is told to the
 * listener by its label's string id. Without receivers ("UI_FLAG" 1) only pictures and notes are
 * offered.
 */
public class OperationPanelFragment extends Fragment {

    /**
     * Array order is the grid order, four to a row: the 21 items fill five rows, plus one item on
     * a sixth row.
     */
    private static final int[] ITEMS = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_video,
            R.string.attach_voice, R.string.attach_note, R.string.attach_yun_pan, R.string.attach_local_file,
            R.string.attach_location, R.string.attach_group, R.string.attach_chat_group, R.string.attach_vote,
            R.string.attach_sign_in, R.string.attach_qa, R.string.attach_preemptive_answer,
            R.string.attach_sel_person, R.string.attach_red_packet, R.string.attach_live, R.string.attach_remind,
            R.string.attach_microcourse, R.string.attach_grade, R.string.attach_my};
    private static final int[] NO_RECEIVER_ITEMS = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_note};

    /**
     * May be null; taps are ignored until setListener is called.
     */
    private InputBarListener listener;

    public void setListener(InputBarListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        // Missing arguments, or any flag value other than 1, give the full item list.
        boolean noReceiver = getArguments() != null && getArguments().getInt("UI_FLAG") == 1;
        for (final int item : noReceiver ? NO_RECEIVER_ITEMS : ITEMS) {
            TextView view = new TextView(getContext());
            view.setText(item);
            // Padding values are in pixels, not dp.
            view.setPadding(16, 16, 16, 16);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    // The listener receives the string resource id, not the displayed text, so
                    // items are told apart by their R.string constants.
                    listener.onItemClick(item);
                }
            });
            grid.addView(view);
        }
        return grid;
    }
}
