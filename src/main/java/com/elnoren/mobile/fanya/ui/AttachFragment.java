/*
 * Builds a vertical list of text options from string resource ids and reports taps to a listener
 * the host sets. The argument "type" picks the list: 1 gives the group missions, and any other
 * value, or no arguments at all, gives the attachments followed by the course missions. A tap on
 * an option passes its id on, except the personal mission library id, which goes to the
 * other-action callback. A tap on the rest of the fragment's root reports dismissal.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The picker of things to attach or start: each option is a string id that the listener is told.
 * Type 1 (a group) offers the missions a group can start; type 0 (a course) the attachments and the
 * course's missions, then the personal mission library (the listener's other action).
 */
public class AttachFragment extends Fragment {

    /**
     * Seven options, none of them the personal mission library, so the other-action callback
     * cannot be reached in group mode.
     */
    private static final int[] GROUP_MISSIONS = {R.string.attach_missions, R.string.attach_vote_question,
            R.string.attach_live, R.string.attach_sign_in, R.string.attach_preemptive_answer,
            R.string.attach_grade, R.string.attach_test_mission};
    private static final int[] ATTACHMENTS = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_note};
    /**
     * The last entry is the one the click handler sends to onOtherAction instead of
     * onMissionSelected.
     */
    private static final int[] COURSE_MISSIONS = {R.string.attach_missions, R.string.attach_vote_question,
            R.string.attach_live, R.string.attach_sign_in, R.string.attach_preemptive_answer, R.string.attach_sel_person,
            R.string.attach_discuss_mission, R.string.attach_group_mission, R.string.attach_grade,
            R.string.attach_mission_ppt, R.string.attach_thesis, R.string.attach_knowledge, R.string.attach_datum,
            R.string.attach_test_mission, R.string.personal_mission_library};

    private AttachFragmentListener listener;

    public void setListener(AttachFragmentListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attach, container, false);
        // Clicks on an option are taken by the option's own listener, so only taps elsewhere on
        // the root reach this dismissal callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        LinearLayout options = (LinearLayout) view.findViewById(R.id.llOptions);
        // Missing arguments read as 0, the course layout; a type of 2 or any other value also gets
        // that layout.
        int type = getArguments() == null ? 0 : getArguments().getInt("type");
        int[] ids = GROUP_MISSIONS;
        if (type != 1) {
            // Example: 3 attachments then 15 course missions give 18 options, with the attachments
            // first.
            ids = new int[ATTACHMENTS.length + COURSE_MISSIONS.length];
            System.arraycopy(ATTACHMENTS, 0, ids, 0, ATTACHMENTS.length);
            System.arraycopy(COURSE_MISSIONS, 0, ids, ATTACHMENTS.length, COURSE_MISSIONS.length);
        }
        // The listener is read at click time rather than here, so setListener may be called after
        // the view is built.
        for (final int id : ids) {
            TextView option = (TextView) inflater.inflate(R.layout.item_attach_option, options, false);
            option.setText(id);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && id == R.string.personal_mission_library) {
                        listener.onOtherAction();
                    } else if (listener != null) {
                        listener.onMissionSelected(id);
                    }
                }
            });
            options.addView(option);
        }
        return view;
    }

    public interface AttachFragmentListener {
        void onMissionSelected(int id);

        void onOtherAction();

        void onDismissed();
    }
}
