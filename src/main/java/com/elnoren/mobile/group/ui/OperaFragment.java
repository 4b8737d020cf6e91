/*
 * The topic editor's attach panel, built in code: a horizontal scroll view holding one button per
 * ITEMS entry, in array order. A tap passes that button's string resource id to the
 * InputBarListener. If no listener is set at tap time, the tap does nothing.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.InputBarListener;

/**
 * The topic editor's panel of things to attach; a tap reports the item's string id.
 */
public class OperaFragment extends Fragment {

    /**
     * Each id here is both the button's label and the value given to the listener, so listeners
     * tell items apart by string resource id; reordering the array reorders the buttons.
     */
    private static final int[] ITEMS = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_video,
            R.string.attach_voice, R.string.attach_note, R.string.attach_my, R.string.attach_yun_pan,
            R.string.attach_local_file, R.string.attach_linker, R.string.attach_grouplist, R.string.attach_wechat,
            R.string.attach_qa, R.string.attach_sign_in, R.string.attach_examination, R.string.attach_live,
            R.string.attach_red_packet, R.string.attach_location};

    private InputBarListener inputBarListener;
    private boolean normalGroup = true;
    private boolean canAddMember;
    private HorizontalScrollView pager;

    public void setInputBarListener(InputBarListener listener) {
        this.inputBarListener = listener;
    }

    public void setNormalGroup(boolean normalGroup) {
        this.normalGroup = normalGroup;
    }

    public void setCanAddMember(boolean canAddMember) {
        this.canAddMember = canAddMember;
    }

    /** Scrolls the panel back to its first page. */
    public void setCurrentPage(int page) {
        if (pager != null) {
            // Scrolls to page times the panel's width, e.g. page 1 on a 720-pixel-wide panel goes
            // to x = 720 and page 0 to the start. Before onCreateView pager is null and nothing
            // happens.
            pager.scrollTo(page * pager.getWidth(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new HorizontalScrollView(getContext());
        LinearLayout items = new LinearLayout(getContext());
        pager.addView(items);
        // item is final so that each click listener captures its own id.
        for (final int item : ITEMS) {
            Button button = new Button(getContext());
            button.setText(item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set after the view is built.
                    if (inputBarListener != null) {
                        inputBarListener.onItemClick(item);
                    }
                }
            });
            items.addView(button);
        }
        return pager;
    }
}
