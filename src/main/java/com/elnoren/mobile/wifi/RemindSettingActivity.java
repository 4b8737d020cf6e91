/*
 * Settings screen for the reminder. The switch stores the open flag and shows or hides the time
 * rows. The start and end rows open a TimePickerDialog, whose choice is saved as an "hour,minute"
 * string and shown as H:MM. The remind row opens WiFiRemindActivity. If the remind permission is
 * missing, a RemindEvent(true) goes out on EventBus 500 ms after the screen is built. Leaving the
 * screen calls updateRemindAlarm so the alarm follows the stored settings.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.dialog.TimePickerDialog;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.pickerview.TimePickerView;
import com.fanzhou.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class RemindSettingActivity extends BaseActivity implements TimePickerView.OnTimeSelectListener {

    private SwitchButton switchButton;
    private LinearLayout timeSettingLayout;
    private RelativeLayout timeStartLayout;
    private RelativeLayout timeEndLayout;
    private View remindLayout;
    private TextView startTimeTv;
    private TextView endTimeTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_settings);
        initViews();
        initListeners();
    }


    private void initViews(){
        ImageView redDotIv = (ImageView) findViewById(R.id.redDotIv);
        remindLayout = findViewById(R.id.remindSettingLayout);
        switchButton  = (SwitchButton) findViewById(R.id.switchBtn);
        timeEndLayout = (RelativeLayout) findViewById(R.id.timeEndLayout);
        timeSettingLayout = (LinearLayout) findViewById(R.id.timeSettingLayout);
        timeStartLayout = (RelativeLayout) findViewById(R.id.timeStartLayout);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);

        TextView titleTv = (TextView) findViewById(R.id.tvTitle);
        titleTv.setText(getResources().getString(R.string.setting));
        // Set before initListeners attaches the change listener, so this first setChecked does not
        // write the setting back.
        switchButton.setChecked(ReminderUtils.isRemindOpen(getApplicationContext()));


        // Saved times load only when reminders are on. Turning the switch on later does not call
        // loadSavedTimes, so the picker then starts from the 6:00 and 18:00 defaults.
        if (ReminderUtils.isRemindOpen(this)){
            redDotIv.setVisibility(View.GONE);
            timeSettingLayout.setVisibility(View.VISIBLE);
            loadSavedTimes();
        }else {
            timeSettingLayout.setVisibility(View.GONE);
            // The red dot shows only while reminders are off and isRemindRead is false.
            redDotIv.setVisibility(ReminderUtils.isRemindRead(getApplicationContext())? View.GONE:View.VISIBLE);
        }
        postPermissionEvent();
    }


    private void postPermissionEvent(){
        if (!ReminderUtils.hasRemindPermission(this)){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RemindEvent(true));
                }
            },500);
        }
    }

    private void initListeners(){
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WiFiRemindActivity.class);
                startActivity(intent);
            }
        });

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written at once on every toggle. The alarm itself is updated only in onDestroy.
                ReminderUtils.setRemindOpen(getActivity(),isChecked);
                timeSettingLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });


        timeEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectingStart must be set before showTimePicker, because the dialog's click
                // handler reads it to choose which time to store.
                selectingStart = false;
                showTimePicker();
            }
        });

        timeStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectingStart = true;
                showTimePicker();
            }
        });
    }

    private boolean selectingStart;
    private TimePickerDialog timePicker;

    /**
     * Each array is {hour, minute} on a 24-hour clock.
     */
    private int[] startTime = {6, 0}, endTime = {18, 0};

    private void showTimePicker() {
        timePicker = new TimePickerDialog.Builder(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on any click, but a time is stored only for btnSubmit. For
                // example, {7, 5} is saved as "7,5" and shown as "7:05".
                timePicker.dismiss();
                if (v.getId() == R.id.btnSubmit) {
                    int[] result = timePicker.getSelectedTime();
                    if (selectingStart) {
                        startTime = result;
                        ReminderUtils.saveStartTime(getApplicationContext(),result[0] + "," + result[1]);
                        updateTimeText(startTimeTv, result);
                    } else {
                        endTime = result;
                        ReminderUtils.saveEndTime(getApplicationContext(),result[0] + "," + result[1]);
                        updateTimeText(endTimeTv, result);
                    }
                }
            }
        }).setStartMode(selectingStart).setEndTime(endTime).setStartTime(startTime).build();
        timePicker.show();
    }

    private void loadSavedTimes() {
        String s = ReminderUtils.getStartTime(this), e = ReminderUtils.getEndTime(this);
        // A value is used only if it has a comma. "7,5" becomes {7, 5}; a part that is not an
        // integer throws NumberFormatException.
        if (!StringUtils3.isBlank(s) && s.contains(",")) {
            String[] t = s.split(",");
            startTime = new int[]{Integer.parseInt(t[0]), Integer.parseInt(t[1])};
            updateTimeText(startTimeTv, startTime);
        }
        if (!StringUtils3.isBlank(e) && e.contains(",")) {
            String[] t = e.split(",");
            endTime = new int[]{Integer.parseInt(t[0]), Integer.parseInt(t[1])};
            updateTimeText(endTimeTv, endTime);
        }
    }

    private void updateTimeText(TextView timeTextView, int[] time) {
        // Only the minute is zero-padded: {7, 5} shows "7:05", {18, 30} shows "18:30".
        if (time[1] < 10) {
            timeTextView.setText(time[0] + ":" + "0" + time[1]);
        } else {
            timeTextView.setText(time[0] + ":" + time[1]);
        }
    }

    @Override
    public void onTimeSelect(Date date, View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, so the alarm reflects the switch and times as they were last saved.
        ReminderUtils.updateRemindAlarm(getActivity());
    }

    /**
     * Gives the anonymous listeners a Context that refers to this activity.
     */
    private Context getActivity(){
        return this;
    }
}
