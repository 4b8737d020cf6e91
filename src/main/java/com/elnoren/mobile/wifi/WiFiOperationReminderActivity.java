/*
 * Lets the user create or edit a clock-in or after-work reminder by picking a type from a two-item
 * text picker, an hour and minute on two wheels, and a set of repeat days on a separate week
 * screen. onCreate runs initViews first, which loads any existing RemindInfo for the "remindId"
 * extra, then initTimePicker, which reads that record to fill the defaults, then initListeners.
 * Picker callbacks and the week screen's result write into shared fields (remindTitle, remindType,
 * repeatValue, selectedHour, selectedMinute), and saveReminder reads them when Done is tapped.
 * Saving builds a fresh RemindInfo, stores it and a RemindConfig through RemindRepository if it is
 * new, schedules alarms per repeat day through AlarmScheduler, then closes the screen.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.bean.WeekBean;
import com.elnoren.mobile.wifi.util.AlarmScheduler;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.mobile.wifi.util.SafeClickListener;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.pickerview.TextPickerView;
import com.elnoren.pickerview.view.WheelTimePicker;
import com.elnoren.pickerview.lib.WheelView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 添加打卡、下班闹钟提醒页面
public class WiFiOperationReminderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout reminderLayout;
    private RelativeLayout repeatLayout;
    private TextView remindTypeText;
    private TextView repeatText;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private Button doneButton;
    /**
     * Seeded in initTimePicker and then kept current by the wheel callbacks, so saving without
     * touching the wheels uses the default or edited time.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * 0 for the punch reminder and 1 for the after-work reminder, matching the option order built
     * in buildRemindTypeOptions.
     */
    private int remindType;

    private TextView titleText;
    /**
     * Request code for WiFiReminderCycleActivity; onActivityResult only handles results carrying
     * this code.
     */
    private static final int weekRequestCode = 0x1111;
    /**
     * Cached week selection sent to the week screen and replaced by its result; openRepeatPicker
     * rebuilds it from repeatValue only while it is empty.
     */
    private List<WeekBean> selectedWeeks = new ArrayList<>();
    /**
     * Multiplier for the extra alarm ids of a reminder, e.g. remindId 7 gives 7000 for day 2, 7001
     * for day 3, up to 7005 for day 7.
     */
    private static final int clockIdStride = 1000;
    private String remindTitle;
    /**
     * Either the working-day resource text, the every-day resource text, or comma-separated week
     * flags such as "2,4"; saveReminder parses it to pick the looper type and the days to
     * schedule.
     */
    private String repeatValue;
    private List<String> remindTypeOptions = new ArrayList<>();
    private String userPuid;
    /**
     * Record being edited, or null when creating; saveReminder uses a local of the same name, so
     * this field is reached there as this.remindInfo.
     */
    private RemindInfo remindInfo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_operation_reminder);
        // initViews must run first because it finds the views and loads remindInfo, both of which
        // initTimePicker uses.
        initViews();
        initTimePicker();
        initListeners();
    }

    // 构建提醒类型选项（打卡提醒/下班提醒）
    private List<String> buildRemindTypeOptions() {
        // Cleared first so opening the type picker again does not add the two options twice.
        remindTypeOptions.clear();
        remindTypeOptions.add(getResources().getString(R.string.punch_remind));
        remindTypeOptions.add(getResources().getString(R.string.after_work_remind));
        return remindTypeOptions;
    }


    // 初始化时间选择器（小时+分钟）
    private void initTimePicker() {
        WheelTimePicker wheelTimePicker = new WheelTimePicker(hourWheel, minuteWheel);
        wheelTimePicker.setCyclic(false);
        wheelTimePicker.setLabelGravity(Gravity.CENTER);
        wheelTimePicker.setItemGravity(Gravity.CENTER);
        wheelTimePicker.setTextGravity(Gravity.CENTER);
        wheelTimePicker.setCenterLabel(true);
        wheelTimePicker.setLabels("  ", " ");
        wheelTimePicker.setItemTextSize(40);
        wheelTimePicker.setLineSpacing(30);
        // Fallback time for a new reminder; in edit mode both entries are overwritten below.
        int[] defaultTime = AlarmScheduler.getDefaultTime();
        // 初始化默认值
        titleText.setText(getResources().getString(R.string.wifi_add_remind));
        // A new reminder takes its title from whatever text the layout puts in the type view.
        remindTitle = remindTypeText.getText().toString();
        // New reminders default to the working-day repeat; the label is built from an empty string
        // while the stored value is the working-day text.
        repeatValue = getContext().getResources().getString(R.string.working_day_text);
        repeatText.setText(ReminderUtils.formatRepeatLabel(getContext(), ""));
        if (remindInfo != null) {
            titleText.setText(getResources().getString(R.string.wifi_edit_remind));
            remindTitle = remindInfo.getTitle();
            remindTypeText.setText(remindTitle);
            remindType = remindInfo.getRemindType();
            repeatValue = remindInfo.getRepeat();
            repeatText.setText(ReminderUtils.formatRepeatLabel(getContext(), remindInfo.getRepeat()));
            // The formatted time is split on ':' and both parts parsed as numbers, e.g. "08:30"
            // gives hour 8 and minute 30; any other shape throws.
            String hourMinute = ReminderUtils.formatRemindTime(remindInfo.getRemindTime());
            String[] split = hourMinute.split(":");
            defaultTime[0] = Integer.parseInt(split[0]);
            defaultTime[1] = Integer.parseInt(split[1]);
        }
        selectedHour = defaultTime[0];
        selectedMinute = defaultTime[1];
        wheelTimePicker.setCurrentTime(defaultTime[0], defaultTime[1]);

        // 当选择发生变化，获取最新的小时和分钟
        wheelTimePicker.setOnTimeChangedListener(new WheelTimePicker.ParentCallback() {
            @Override
            public void onHourChanged(int hour) {
                selectedHour = hour;
            }

            @Override
            public void onMinuteChanged(int minute) {
                selectedMinute = minute;
            }
        });

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        long remindId = getIntent().getLongExtra("remindId", 0L);
        remindInfo = RemindRepository.getInstance(getContext().getApplicationContext()).getRemindInfo(remindId);
        userPuid = AccountManager.getInstance().getAccount().getPuid();
        repeatText = (TextView) findViewById(R.id.repeatTv);
        remindTypeText = (TextView) findViewById(R.id.remindTypeTv);
        doneButton = (Button) findViewById(R.id.btnRight);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(getResources().getString(R.string.commen_done));
        doneButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        reminderLayout = (RelativeLayout) findViewById(R.id.reminderLayout);
        repeatLayout = (RelativeLayout) findViewById(R.id.repeatLayout);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);
    }


    // 显示类型选择器（打卡/下班提醒）
    private void showRemindTypePicker() {
        // Any title other than the punch text, including an empty one, selects index 1, so the
        // wheel opens on the current type.
        if (StringUtils3.isEmpty(remindTitle) || !remindTitle.equals(getContext().getResources().getString(R.string.punch_remind))) {
            remindType = 1; // 下班提醒
        } else {
            remindType = 0; // 打卡提醒
        }
        TextPickerView textPickerView = new TextPickerView.Builder(
                this, new TextPickerView.OnSelectListener() {
            @Override
            public void onSelect(String result) {
                // An empty selection is ignored, keeping the previous title and type.
                if (!StringUtils3.isEmpty(result)) {
                    remindTitle= result;
                    if (StringUtils3.isEmpty(remindTitle) || !remindTitle.equals(getContext().getResources().getString(R.string.punch_remind))) {
                        remindType = 1; // 下班提醒
                    } else {
                        remindType = 0; // 打卡提醒
                    }
                    remindTypeText.setText(remindTitle);
                }
            }
        })
                .setCyclic(false)
                .setLineSpacing(2.0f)
                .setCenterLabel(false)
                .setCancelable(false)
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setGravity(Gravity.CENTER)
                .setOptions(buildRemindTypeOptions())
                .build();
        // Works because the option index equals remindType: punch text at 0, after-work text at 1.
        textPickerView.getWheelPicker().getWheelView().setValue(remindType);
        textPickerView.show();
    }



    // 保存提醒并设置闹钟
    private void saveReminder() {
        // This new object carries the on-screen values; it gets its id below either from the
        // edited record or from the repository save.
        RemindInfo remindInfo = buildRemindInfo();
        RemindConfig remindConfig = new RemindConfig();
        // 解析重复格式（工作日/每天/每周指定日期）
        int looperType = 0;
        String[] weekDays = null;
        // Examples: the every-day text gives EVERY_DAY with no days; "2,4,6" gives WEEK_DAY with
        // ["2","4","6"]; "3" gives WEEK_DAY with ["3"]. The working-day text is split on commas
        // too, so its entries are scheduled like a custom list. An empty value leaves looper type
        // 0 and no days.
        if (!StringUtils3.isEmpty(repeatValue)) {
            if (repeatValue.equalsIgnoreCase(getResources().getString(R.string.working_day_text))) {
                looperType = RemindInfo.Looper.EVERY_WORKING_DAY.ordinal();
                weekDays = repeatValue.split(",");
            } else if (repeatValue.equalsIgnoreCase(getResources().getString(R.string.every_day_text))) {
                looperType = RemindInfo.Looper.EVERY_DAY.ordinal();
            } else if (repeatValue.contains(",")) {
                looperType = RemindInfo.Looper.WEEK_DAY.ordinal();
                weekDays = repeatValue.split(",");
            } else {
                looperType = RemindInfo.Looper.WEEK_DAY.ordinal();
                weekDays = new String[]{repeatValue};
            }
        }
        remindInfo.setLooperType(looperType);
        // 编辑时沿用原提醒 id，新建时保存提醒及配置
        if (this.remindInfo != null) {
            remindInfo.setRemindId(this.remindInfo.getRemindId());
            remindConfig.setBindRemindId(this.remindInfo.getRemindId());
            remindConfig.setClockId1(this.remindInfo.getRemindId());
            remindConfig.setId(this.remindInfo.getRemindId());
        }else {
            long remindId = RemindRepository.getInstance(this).saveRemindInfo(remindInfo);
            remindInfo.setRemindId(remindId);
            remindConfig.setBindRemindId(remindId);
            remindConfig.setClockId1(remindId);
            remindConfig.setId(remindId);
            RemindRepository.getInstance(this).saveConfig(remindConfig);

        }
        // Must follow id assignment, because every extra clock id is derived from remindId.
        scheduleAlarms(remindInfo, remindConfig, weekDays);
        onBackPressed();
    }

    // 构建提醒对象
    private RemindInfo buildRemindInfo() {
        // calendar2 is today's date at the chosen hour and minute with seconds set to zero; that
        // instant becomes both the remind and happen time.
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), selectedHour, selectedMinute, 0);

        RemindInfo remindInfo = new RemindInfo();
        // Content and title both come from the displayed type text.
        remindInfo.setContent(remindTypeText.getText().toString());
        remindInfo.setRepeat(repeatValue);
        remindInfo.setContent(remindTypeText.getText().toString());
        remindInfo.setTitle(remindTypeText.getText().toString());
        remindInfo.setRemindType(remindType);
        remindInfo.setRemindTime(calendar2.getTimeInMillis());
        remindInfo.setHappenTime(calendar2.getTimeInMillis());
        remindInfo.setPuid(userPuid);
        return remindInfo;
    }

    // 按重复日期设置闹钟并更新配置
    private void scheduleAlarms(RemindInfo remindInfo, RemindConfig remindConfig, String[] weekDays) {
        // For each listed day, the first entry goes through scheduleRemind and keeps remindId as
        // clock 1; later entries 2 to 7 go through scheduleClock with remindId*1000 plus 0 to 5.
        // Example: remindId 12 with ["2","4","6"] gives clock 1 = 12 for "2", clock 4 = 12002 and
        // clock 6 = 12004. A later entry outside 2–7 schedules nothing, and a non-numeric entry
        // throws NumberFormatException.
        if (remindInfo.getLooperType() != RemindInfo.Looper.EVERY_DAY.ordinal()) {
            if (weekDays != null && weekDays.length > 0) {
                for (int i = 0; i < weekDays.length; i++) {
                    if (i == 0) {
                        long remindId = remindInfo.getRemindId();
                        AlarmScheduler.scheduleRemind(getContext(), Integer.parseInt(weekDays[i]), remindInfo);
                        remindConfig.setClockId1(remindId);
                    } else {
                        if (Integer.parseInt(weekDays[i]) == 2) {
                            long clockId = remindInfo.getRemindId() * clockIdStride;
                            AlarmScheduler.scheduleClock(getContext(), Integer.parseInt(weekDays[i]), remindInfo.getRemindTime(), clockId);
                            remindConfig.setClockId2(clockId);
                        } else if (Integer.parseInt(weekDays[i]) == 3) {
                            long clockId = remindInfo.getRemindId() * clockIdStride + 1;
                            AlarmScheduler.scheduleClock(getContext(), Integer.parseInt(weekDays[i]), remindInfo.getRemindTime(), clockId);
                            remindConfig.setClockId3(clockId);
                        } else if (Integer.parseInt(weekDays[i]) == 4) {
                            long clockId = remindInfo.getRemindId() * clockIdStride + 2;
                            AlarmScheduler.scheduleClock(getContext(), Integer.parseInt(weekDays[i]), remindInfo.getRemindTime(), clockId);
                            remindConfig.setClockId4(clockId);
                        } else if (Integer.parseInt(weekDays[i]) == 5) {
                            long clockId = remindInfo.getRemindId() * clockIdStride + 3;
                            AlarmScheduler.scheduleClock(getContext(), Integer.parseInt(weekDays[i]), remindInfo.getRemindTime(), clockId);
                            remindConfig.setClockId5(clockId);
                        } else if (Integer.parseInt(weekDays[i]) == 6) {
                            long clockId = remindInfo.getRemindId() * clockIdStride + 4;
                            AlarmScheduler.scheduleClock(getContext(), Integer.parseInt(weekDays[i]), remindInfo.getRemindTime(), clockId);
                            remindConfig.setClockId6(clockId);
                        } else if (Integer.parseInt(weekDays[i]) == 7) {
                            long clockId = remindInfo.getRemindId() * clockIdStride + 5;
                            AlarmScheduler.scheduleClock(getContext(), Integer.parseInt(weekDays[i]), remindInfo.getRemindTime(), clockId);
                            remindConfig.setClockId7(clockId);
                        }
                    }
                    // The config is written after each day so each new clock id is stored as soon
                    // as it is scheduled.
                    RemindRepository.getInstance(getContext()).updateConfig(remindConfig);

                }
            }
        } else {
            // Every-day reminders get one scheduleRemind call with day 0 and keep clock 1 as set
            // in saveReminder.
            AlarmScheduler.scheduleRemind(getContext(), 0, remindInfo);
            RemindRepository.getInstance(this).updateConfig(remindConfig);

        }
        // Stores the looper type and id on the reminder; new reminders were first saved before
        // their looper type was known.
        RemindRepository.getInstance(this).updateRemindInfo(remindInfo);
    }


    /*
     *@desc 页面事件监听
     */
    private void initListeners() {
        reminderLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Saving runs only through onSafeClick of this listener.
        doneButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                saveReminder();
            }
        });
    }

    // 跳转到重复选择页面
    private void openRepeatPicker() {
        Intent intent = new Intent(getContext(), WiFiReminderCycleActivity.class);
        // The cache is rebuilt from repeatValue only when it is empty, so after the week screen
        // has returned a selection that list is sent back unchanged.
        if (!StringUtils3.isBlank(repeatValue) && (CollectionUtil.isEmpty(selectedWeeks))) {
            selectedWeeks.clear();
            if (repeatValue.equalsIgnoreCase(getContext().getResources().getString(R.string.working_day_text))) {
                selectedWeeks.addAll(ReminderUtils.getWorkingDayWeeks(getContext()));
            } else if (repeatValue.equalsIgnoreCase(getContext().getResources().getString(R.string.every_day_text))) {
                selectedWeeks.addAll(ReminderUtils.getEveryDayWeeks(getContext()));
            } else {
                selectedWeeks.addAll(ReminderUtils.getWeeksByRepeat(getContext(), repeatValue));
            }
        }
        // The cast holds because both the initial field and getParcelableArrayListExtra produce an
        // ArrayList.
        intent.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) selectedWeeks);
        startActivityForResult(intent, weekRequestCode);
    }

    @Override
    public void onClick(View view) {
        if (view == reminderLayout) {
            showRemindTypePicker();
        } else if (view == repeatLayout) {
            openRepeatPicker();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the current repeat untouched.
        if (resultCode == RESULT_OK && requestCode == weekRequestCode) {
            // 获取选择的星期结果
            selectedWeeks = data.getParcelableArrayListExtra("selectList");
            if (CollectionUtil.isEmpty(selectedWeeks)) {
                return;
            }
            applyWeekSelection(selectedWeeks);
        }
    }

    private void applyWeekSelection(List<WeekBean> weekList) {
        if (CollectionUtil.isEmpty(weekList)) {
            return;
        }
        // namePart builds the label and weekPart the stored value, e.g. weeks with flags 2 and 4
        // give "2,4" and their names joined by a comma.
        StringBuilder namePart = new StringBuilder();
        StringBuilder weekPart = new StringBuilder();
        for (int i = 0; i < weekList.size(); i++) {
            namePart.append(weekList.get(i).getName());
            weekPart.append(weekList.get(i).getWeekFlag());
            if (i != weekList.size() - 1) {
                namePart.append(",");
                weekPart.append(",");
            }
        }
        // Seven entries map to the every-day value; flags joining to exactly the working-day text
        // map to the working-day value; anything else is stored as the joined flags and labelled
        // with the joined names.
        if (weekList.size() == 7) {
            repeatValue = getResources().getString(R.string.every_day_text);
            repeatText.setText(getResources().getString(R.string.every_day));
        } else if (weekPart.toString().equalsIgnoreCase(getResources().getString(R.string.working_day_text))) {
            repeatValue = getResources().getString(R.string.working_day_text);
            repeatText.setText(getResources().getString(R.string.every_working_day));
        } else {
            repeatValue = weekPart.toString();
            repeatText.setText(namePart.toString());
        }

    }

    /**
     * Returns the activity itself, used wherever a Context is needed.
     */
    private Context getContext() {
        return this;
    }
}
