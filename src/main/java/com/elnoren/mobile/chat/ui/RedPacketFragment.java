/*
 * Shows the red packet page text, formatted with the mode from the fragment's arguments. It
 * handles back itself by cancelling its host activity.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BackHandleFragment;
import com.elnoren.mobile.common.ChatModes;

/**
 * The red packet page: the mode of the screen that opened it. Back leaves it without a red packet.
 */
public class RedPacketFragment extends Fragment implements BackHandleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_packet, container, false);
        // Without arguments an empty Bundle is used, so the mode shown is 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.tv_red_packet)).setText(getString(R.string.red_packet_for,
                args.getInt(ChatModes.EXTRA_MODE)));
        return view;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Back ends the host activity with RESULT_CANCELED, so the screen that opened it gets no red
     * packet data.
     */
    @Override
    public void onBackPressed() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }
}
