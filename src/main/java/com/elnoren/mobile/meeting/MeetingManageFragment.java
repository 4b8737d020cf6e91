/*
 * Shows the manager's page for the meeting held by the MeetingManager singleton: its invite code,
 * a share button for its link, and its attendee list. refresh copies MeetingManager.getAttendees
 * into this fragment's own list and redraws it. It runs in onResume and whenever an attendee
 * dialog closes, so the page catches up with anything changed while the dialog was open.
 * onBackPressed lets the caller close an open dialog before the page itself is left.
 */
package com.elnoren.mobile.meeting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtil;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.rongkecloud.multiVoice.RKCloudMeetingUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's view of the current meeting: its invite code and link, and its attendees. Tapping
 * an attendee opens MeetingManagerDialog; the list is read again when the dialog closes.
 */
public class MeetingManageFragment extends Fragment {

    /**
     * The adapter's only data source. refresh keeps the same list object and refills it, so the
     * adapter and the click handler both read the latest copy.
     */
    private final List<RKCloudMeetingUserBean> attendees = new ArrayList<>();
    private MeetingManager manager;
    private MeetingManagerDialog dialog;
    private TextView inviteCodeView;
    private TextView emptyView;
    private AttendeeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_manage, container, false);
        // Taken in onCreateView. refresh needs manager and the views set here, and onResume comes
        // after onCreateView, so they are ready when it runs.
        manager = MeetingManager.getInstance(getContext());
        view.findViewById(R.id.tv_meeting_manage_back).setOnClickListener(v -> getActivity().onBackPressed());
        inviteCodeView = view.findViewById(R.id.tv_meeting_manage_invite_code);
        emptyView = view.findViewById(R.id.tv_meeting_manage_empty);
        view.findViewById(R.id.tv_meeting_manage_share).setOnClickListener(v -> {
            String link = manager.getTransmitUrl();
            // TextUtils.isEmpty covers both a null link, as after exitMeeting, and an empty one.
            // Only a non-empty link reaches the share chooser.
            if (TextUtils.isEmpty(link)) {
                ToastUtil.showToast(getContext(), R.string.meeting_link_invalid);
            } else {
                MeetingIntentFactory.shareMeeting(getActivity(), link);
            }
        });
        ListView listView = view.findViewById(R.id.lv_meeting_members);
        adapter = new AttendeeAdapter();
        listView.setAdapter(adapter);
        // The position indexes the fragment's copy, which is the same list the adapter drew from.
        listView.setOnItemClickListener((parent, item, position, id) -> openManagerDialog(attendees.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void openManagerDialog(RKCloudMeetingUserBean attendee) {
        // Each tap makes a new dialog, and only the latest is kept in dialog, which is the one
        // onBackPressed checks.
        dialog = new MeetingManagerDialog(getActivity(), manager.getRoomId(), attendee);
        dialog.setOnDismissListener(d -> refresh());
        dialog.show();
    }

    private void refresh() {
        String inviteCode = manager.getInviteCode();
        // A null invite code is formatted as an empty string instead of the text "null".
        inviteCodeView.setText(getString(R.string.meeting_invite_code, inviteCode == null ? "" : inviteCode));
        attendees.clear();
        attendees.addAll(manager.getAttendees());
        // The adapter must be notified after the list is cleared and refilled, so the ListView
        // does not keep drawing with the old size.
        adapter.notifyDataSetChanged();
        // The empty text shows only when the manager returned no attendees. Outside the held room,
        // getAttendees gives an empty list.
        emptyView.setVisibility(attendees.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the attendee dialog if it is open.
     *
     * @return true when back was used here
     */
    public boolean onBackPressed() {
        // isShowing is checked because dialog still holds the last dialog after it has been
        // dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private class AttendeeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attendees.size();
        }

        @Override
        public Object getItem(int position) {
            return attendees.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and both text views are set again for every position, so no text
            // from an earlier attendee stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_member, parent, false);
            }
            RKCloudMeetingUserBean attendee = attendees.get(position);
            // The main-lecturer preference is read for each row, with "" as the default when it is
            // unset, so a change saved through MeetingManager.setMainLecturer shows on the next
            // redraw.
            boolean mainLecturer = StringUtils3.isEqual(PreferenceUtil.getString(parent.getContext(), MeetingManager.KEY_MAIN_LECTURER, ""),
                    attendee.getAttendeeAccount());
            ((TextView) convertView.findViewById(R.id.tv_meeting_member_name)).setText(mainLecturer
                    ? attendee.getAttendeeAccount() + getString(R.string.meeting_main_lecturer_mark) : attendee.getAttendeeAccount());
            ((TextView) convertView.findViewById(R.id.tv_meeting_member_state)).setText(getString(R.string.meeting_member_state,
                    getString(attendee.audioState == RKCloudMeetingUserBean.STATE_ON ? R.string.meeting_state_on : R.string.meeting_state_off),
                    getString(attendee.videoState == RKCloudMeetingUserBean.STATE_ON ? R.string.meeting_state_on : R.string.meeting_state_off)));
            return convertView;
        }
    }
}
