/*
 * Shows a bottom sheet of actions a meeting manager applies to one attendee: turn that person's
 * microphone or camera on or off, set or clear them as main lecturer, or remove them. The public
 * constructor chains to the private one, which inflates and binds the buttons, then stores the
 * MeetingManager, meeting id and attendee and works out mainLecturer. The labels are filled in
 * onCreate, which runs on first show, after those fields exist. Each click sends one request and
 * dismisses the dialog.
 */
package com.elnoren.mobile.meeting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtil;
import com.fanzhou.util.StringUtils3;
import com.rongkecloud.multiVoice.RKCloudMeetingMuteType;
import com.rongkecloud.multiVoice.RKCloudMeetingUserBean;

public class MeetingManagerDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ElnoRenMeeting";

    public Context context;
    public RKCloudMeetingUserBean attendee;
    public TextView audioButton, videoButton, mainLecturerButton, kickOutButton, cancelButton;
    public MeetingManager manager;
    public String meetingId;
    public boolean mainLecturer;


    public MeetingManagerDialog(Context context, String meetingId, RKCloudMeetingUserBean bean) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
        manager = MeetingManager.getInstance(context);
        this.meetingId = meetingId;
        attendee = bean;
        // mainLecturer is true when the account saved under MEETTING_MAIN_LECTURE_NUM equals this
        // attendee's account. It sets both the button label and the value sent on click.
        mainLecturer = StringUtils3.isEqual(PreferenceUtil.getString(context, "MEETTING_MAIN_LECTURE_NUM", ""), bean.getAttendeeAccount());
    }

    private MeetingManagerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Views are bound here, before the public constructor sets attendee, so the labels are
        // written later in onCreate, not now.
        View view = getLayoutInflater().inflate(R.layout.layout_meeting_manager_menu, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        bindViews(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        updateButtons();
    }

    /**
     * 设置窗口参数
     */
    public void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Anchors the dialog to the bottom at full screen width and content height. A touch
        // outside closes it.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 绑定视图按钮
     *
     * @param view
     */
    public void bindViews(View view) {
        audioButton = view.findViewById(R.id.btn_meeting_manager_audio);
        videoButton = view.findViewById(R.id.btn_meeting_manager_video);
        mainLecturerButton = view.findViewById(R.id.btn_meeting_manager_main);
        kickOutButton = view.findViewById(R.id.btn_meeting_manager_kick_out);
        cancelButton = view.findViewById(R.id.btn_meeting_manager_cancel);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        mainLecturerButton.setOnClickListener(this);
        kickOutButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 更新按钮状态
     */
    public void updateButtons() {
        // With no attendee there is nothing to show, so the dialog closes itself.
        if (attendee != null) {
            // A state of 2 is treated as on: the button then offers to turn it off, and onClick
            // passes true as the mute flag in that same case.
            audioButton.setText(attendee.audioState == 2 ? "关闭麦克风" : "打开麦克风");
            videoButton.setText(attendee.videoState == 2 ? "关闭摄像头" : "打开摄像头");
            mainLecturerButton.setText(mainLecturer ? "取消主讲" : "设为主讲");
            kickOutButton.setText("移除会议室");
            cancelButton.setText("取消");
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_meeting_manager_audio) {
            manager.mute(meetingId, attendee.audioState == 2, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, attendee.getAttendeeAccount());
        } else if (v.getId() == R.id.btn_meeting_manager_video) {
            manager.mute(meetingId, attendee.videoState == 2, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, attendee.getAttendeeAccount());
        } else if (v.getId() == R.id.btn_meeting_manager_main) {
            // Sends the opposite of mainLecturer, so a current main lecturer is cleared and anyone
            // else is set.
            manager.setMainLecturer(meetingId, attendee.getAttendeeAccount(), !mainLecturer);
        } else if (v.getId() == R.id.btn_meeting_manager_kick_out) {
            manager.kickOut(meetingId, attendee.getAttendeeAccount(), true);
        }
        // Every button, including cancel, closes the dialog after its request, so the labels are
        // never refreshed in place.
        dismiss();
    }

}
