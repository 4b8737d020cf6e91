/*
 * Lets the user pick a start date and an end date, then opens ShareCommonLogListActivity with both
 * dates added to the extras this screen received. Each date limits the other's picker: the start
 * cannot be later than the chosen end, and the end cannot be earlier than the chosen start. The OK
 * button stays disabled and grey until both dates are set. Its state is checked again each time a
 * picker is dismissed.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.listener.OnDismissListener;
import com.elnoren.pickerview.listener.PageListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommLogCalanderSelectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView okView;
    private RelativeLayout startLayout;
    private RelativeLayout endLayout;
    /**
     * Both dates are null until picked and are only assigned in the picker's select callback.
     */
    private Date startTime;
    private Date endTime;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonlog_calander_select);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        startTimeView = (TextView) findViewById(R.id.tv_startTime);
        endTimeView = (TextView) findViewById(R.id.tv_endTime);
        okView = (TextView) findViewById(R.id.tv_ok);
        startLayout = (RelativeLayout) findViewById(R.id.rl_start);
        endLayout = (RelativeLayout) findViewById(R.id.rl_end);
        backButton.setOnClickListener(this);
        okView.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling the button has to come after the
        // listener is attached.
        okView.setClickable(false);
        okView.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
    }

    @Override
    public void onClick(View v) {
        if(v==backButton){
            finish();
        }else if(v==startLayout){
            showDatePicker(true);
        }else if(v==endLayout){
            showDatePicker(false);
        }else if(v==okView){
            // Reusing the incoming extras forwards whatever the caller passed along with the two
            // dates. A new Bundle is used when the screen was launched without extras.
            Bundle bundle=getIntent().getExtras();
            if(bundle==null){
                bundle=new Bundle();
            }
            bundle.putSerializable("startTime",startTime);
            bundle.putSerializable("endTime",endTime);
            Intent intent = new Intent(this,ShareCommonLogListActivity.class);
            intent.putExtras(bundle);
            // This screen is not finished, so coming back returns here with the picked dates still
            // shown.
            startActivity(intent);
        }
    }

    private void showDatePicker(final boolean isStart){
        // The range starts at 2015-01-01 (month 0 is January) and ends now. Picking the start caps
        // the range at the chosen end. Picking the end moves the lower bound to the chosen start.
        // For example, with the end set to 2020-03-10, the start picker spans 2015-01-01 to
        // 2020-03-10.
        Calendar startDate=Calendar.getInstance();
        final Calendar endDate=Calendar.getInstance();
        startDate.set(2015, 0, 1);
        if (isStart) {
            if(endTime!=null)
                endDate.setTime(endTime);
        }else{
            if(startTime!=null)
                startDate.setTime(startTime);
        }
        TimePickerView timePickerView;
        TimePickerView.Builder timePickerViewBuilder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A pick of 10 March 2020 shows as 2020年03月10日. The label turns blue to mark it as
                // chosen.
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                if (isStart) {
                    startTime = date;
                    startTimeView.setText(format.format(startTime));
                    startTimeView.setTextColor(0xff0099ff);
                } else {
                    endTime = date;
                    endTimeView.setText(format.format(endTime));
                    endTimeView.setTextColor(0xff0099ff);
                }
            }
        });
        // The picker opens on the range's upper bound. For the end picker that is today; for the
        // start picker it is the chosen end, or today if no end is set.
        timePickerViewBuilder.d(true)
                .setRangDate(startDate, endDate).setDate(endDate)
                .b(false).d(false)
                .a(false).setGravity(Gravity.CENTER)
                .setTitleText(getResources().getString(R.string.choose_year))
                .f(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .c(getResources().getColor(R.color.elnoren_blue))
                .b(getResources().getColor(R.color.elnoren_blue))
                .setPageListener(new PageListener() {
                    @Override
                    public void a(int pageType) {

                    }

                    @Override
                    public void b(int pageType) {

                    }

                    @Override
                    public void c(int pageType) {

                    }
                });
        timePickerView =  timePickerViewBuilder.build();
        // 关闭选择器后，起止时间都已选择时才允许确定
        timePickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object t) {
                // Only when both dates are non-null does OK become clickable and blue. If one is
                // still missing, for example the start was picked but not the end, it stays grey
                // and inert.
                if (startTime != null && endTime != null) {
                    okView.setClickable(true);
                    okView.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                } else {
                    okView.setClickable(false);
                    okView.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
                }
            }
        });
        timePickerView.show();
    }

}
