/*
 * Shows a user's clock-in history as a month calendar with a mark on each day that has a record,
 * and a list of the records for the selected date. Day records are requested through
 * PunchRecordViewModel with a signed URL and arrive through a LiveData observer into
 * showPunchRecords; month marks are fetched directly with Retrofit, parsed from JSON into
 * SchemeModel objects and applied to the calendar. The calendar reports scrolls and taps to
 * onCalendarChanged, which refetches marks when the month changes and records when a day is
 * tapped. The fields year, month, yearMonth and schemes hold that shared state between the
 * callbacks and the requests.
 */
package com.elnoren.mobile.wifi;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.api.PunchRecordApi;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.mobile.wifi.calendarview.CalendarModel;
import com.elnoren.mobile.wifi.calendarview.CalendarPunchView;
import com.elnoren.mobile.wifi.calendarview.SignColors;
import com.elnoren.mobile.wifi.viewmodel.PunchRecordViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.library.util.HashUtil;
import com.fanzhou.util.StringUtils3;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WiFiPunchRecordActivity extends BaseActivity implements CalendarPunchView.CalendarChangeListener {
    private static final String TAG = "WiFiPunchRecordActivity";
    /**
     * Lower bound of the calendar range; the upper bound is the current year plus END_YEAR, which
     * is an offset in years rather than a year.
     */
    private static final int START_YEAR = 2015;
    private static final int START_MONTH = 4;
    private static final int END_YEAR = 5;

    private TextView calendarDateText;
    private CalendarPunchView calendarView;
    private ProgressBar loadingView;
    private RecyclerView recyclerView;
    private PunchRecordAdapter recordAdapter;
    private TextView noDataText;
    private TextView showDateText;
    private ImageView shareButton;
    private TextView preMonthText;
    private TextView nextMonthText;
    /**
     * Last year and month (1-based) reported by the calendar; month is compared in
     * onCalendarChanged to detect a month change.
     */
    private int year;
    private int month;
    /**
     * Month sent with the mark request; set by selectDate and filled with the current month when
     * empty.
     */
    private String yearMonth;
    /**
     * Marks for the shown month, or null when cleared on a month change or when parsing fails.
     */
    private List<CalendarModel.SchemeModel> schemes;
    private PunchRecordViewModel viewModel;
    private List<PunchRecord> punchRecords = new ArrayList<>();
    /**
     * Main-thread handler used to delay the mark request after a date is selected.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_record);
        // Listeners, including the result observer, are bound before setupRecords starts the first
        // requests.
        initViews();
        initCalendar();
        bindListeners();
        setupRecords();
    }



    private void initViews() {
        viewModel = ViewModelProviders.of(this).get(PunchRecordViewModel.class);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(WiFiPunchRecordActivity.this));
        calendarView = (CalendarPunchView) findViewById(R.id.calendarView);
        calendarDateText = (TextView) findViewById(R.id.calendar_date_tv);
        noDataText = (TextView) findViewById(R.id.noDataTv);
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.wifi_punch_record));
        showDateText = (TextView) findViewById(R.id.showDateTv);
        shareButton= (ImageView) findViewById(R.id.ivShare);
        preMonthText = (TextView) findViewById(R.id.pre_calendar_date_tv);
        nextMonthText = (TextView) findViewById(R.id.next_calendar_date_tv);
    }

    private void initCalendar() {
        calendarView.setOnCalendarChangeListener(this);
        Calendar calendar = Calendar.getInstance();
        // End month is Calendar.MONTH plus one, so the range uses 1-based months, e.g. a current
        // month index of 0 ends the range at month 1 of the current year plus 5.
        calendarView.setRange(START_YEAR, START_MONTH,
                calendar.get(Calendar.YEAR) + END_YEAR, calendar.get(Calendar.MONTH) + 1);
        calendarView.refresh();
    }

    // 绑定监听
    private void bindListeners() {
        viewModel.getResult().observe(WiFiPunchRecordActivity.this, new Observer<Resource2<PunchRecordResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<PunchRecordResponse> result) {
                // Only successful results with data update the list; failures leave the list and
                // the loading view as they are.
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        showPunchRecords(result.data);
                    }
                }
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackClick(v));
        shareButton.setOnClickListener(v -> onShareClick(v));
        calendarDateText.setOnClickListener(v -> onTodayClick(v));
        nextMonthText.setOnClickListener(v -> onNextMonthClick(v));
        preMonthText.setOnClickListener(v -> onPrevMonthClick(v));
    }
    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onShareClick(View view) {
        // Shares the date currently selected in the calendar, formatted by ReminderUtils.
        ReminderUtils.shareRecord(WiFiPunchRecordActivity.this, AccountManager.getInstance().getAccount(),ReminderUtils.formatDate( calendarView.getSelectDate()));
    }

    private void onTodayClick(View view) {
        // Today's button refreshes the calendar, shows today's heading and records, then
        // selectDate updates the month labels and schedules the mark request.
        CalendarDay todayDate = CalendarDay.from(new Date());
        calendarView.refresh();
        showDateText.setText(String.format(getResources().getString(R.string.date_punch_record), ReminderUtils.formatFullDate(todayDate.getDate().getTime())));
        fetchPunchRecords(ReminderUtils.formatDate(todayDate.getDate().getTime()));
        selectDate(todayDate);
    }

    private void onNextMonthClick(View view) {
        // Uses the year and month last reported by onCalendarChanged.
        calendarView.scrollTo(year, month + 1);
    }

    private void onPrevMonthClick(View view) {
        calendarView.scrollTo(year, month - 1);
    }

    // 设置日历，获取数据
    private void setupRecords() {
        recordAdapter = new PunchRecordAdapter(
                punchRecords);
        recordAdapter. setShowEmptyView(true);
        recyclerView.setAdapter( recordAdapter);
        CalendarDay todayDate = CalendarDay.from(new Date());
        // updateDate requests today's records, and refreshData then requests marks and records
        // again with an empty condition, which also resolves to the current date.
        updateDate(todayDate);
        refreshData();

    }
    // 页面刷新数据
    private void refreshData() {
        fetchCalendarScheme();
        fetchPunchRecords("");
    }
    // 更新页面数据（刷新打卡数据）
    private void updateDate(CalendarDay date) {
        calendarDateText.setText(ReminderUtils.formatCalendarTitle(date.getDate().getTime()));
        showDateText.setText(String.format(getResources().getString(R.string.date_punch_record), ReminderUtils.formatFullDate(date.getDate().getTime())));
        preMonthText.setText(ReminderUtils.getPrevMonthLabel(this, date));
        nextMonthText.setText(ReminderUtils.getNextMonthLabel(this, date));
        fetchPunchRecords(ReminderUtils.formatDate(date.getDate().getTime()));

    }

    // 选择日期
    private void selectDate(CalendarDay todayDate) {
        yearMonth= ReminderUtils.formatYearMonth(todayDate.getDate().getTime());
        calendarDateText.setText(ReminderUtils.formatCalendarTitle(todayDate.getDate().getTime()));
        preMonthText.setText(ReminderUtils.getPrevMonthLabel(this, todayDate));
        nextMonthText.setText(ReminderUtils.getNextMonthLabel(this, todayDate));
        // The mark request runs 150 ms later on the main thread rather than immediately.
        handler.postDelayed(() -> fetchCalendarScheme( ), 150);
    }




    // 记录列表空页面显示
    private void updateEmptyState() {
        // Shows the list when the adapter has items and the no-data text otherwise.
        if (recordAdapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCalendarChanged(int year, int month, int day, int clickDateStamp, boolean caledarClick, boolean ui) {
        this.year = year;
        if(this.month!= month){
            schemes=null;
            this.month = month;
            selectDate(CalendarDay.from(year, month - 1, day));
            calendarView.setScheme(schemes);

        }
       // Only a tap on a day selects it and loads its records; a scroll within a month only
       // reapplies the marks.
       if(caledarClick){
           calendarView.setSelectedDate(year, month, day);
           updateDate(CalendarDay.from(year, month - 1, day));
       }
        calendarView.setScheme(schemes);

    }

    // 获取打卡记录
    private void fetchPunchRecords(String condition) {
        loadingView.setVisibility(View.VISIBLE);
        // An empty condition falls back to today's date.
        if (StringUtils3.isEmpty(condition)) {
            condition = ReminderUtils.formatDate(ReminderUtils.getCurrentTime());
        }
        // The current time is signed and sent, so each request carries a fresh signature; the same
        // values are passed to the URL builder.
        String dateTime = ReminderUtils.formatDateTime(ReminderUtils.getCurrentTime());
        // 按参数名排序拼接后加盐生成签名
        String data = "[clockinDate=" + condition + "]" + "[datetime=" + dateTime + "][deptId=" + AccountManager.getInstance().getAccount().getFid() + "][sign=officeApp]" + "[uid=" + AccountManager.getInstance().getAccount().getPuid() + "]";
        String sign = HashUtil.hash(data + ReminderUtils.getSignKey());
        String requestUrl = FanyaApiUrls.getPunchRecordsUrl(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getPuid(), condition, dateTime, sign);
        viewModel.requestPunch(requestUrl);
    }

    // 获取日历标记
    private void fetchCalendarScheme() {
        if (StringUtils3.isEmpty(yearMonth)) {
            yearMonth = ReminderUtils.currentYearMonth();
        }
        String dateTime = ReminderUtils.formatDateTime(ReminderUtils.getCurrentTime());
        // 按参数名排序拼接后加盐生成签名
        String data = "[datetime=" + dateTime + "][sign=officeApp]" + "[uid=" + AccountManager.getInstance().getAccount().getPuid() + "][yearMonth=" + yearMonth + "]";
        String sign = HashUtil.hash(data + ReminderUtils.getSignKey());
        String requestUrl = FanyaApiUrls.buildSignedUrl(yearMonth, dateTime, sign);
        // The body is read as a raw String and parsed by hand in parseSchemes; a failed call is
        // ignored and the calendar keeps its current marks.
        NetworkClient.getInstance().baseUrl("http://api.example").create(PunchRecordApi.class).fetchMonthRecords(requestUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        applySchemes(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    // 刷新记录列表数据
    private void showPunchRecords(PunchRecordResponse puchRecord) {
        loadingView.setVisibility(View.GONE);
        // The shared list is cleared and refilled in place because the adapter was built on this
        // same list object; a null or empty clock-in list leaves it empty and shows the no-data
        // text.
        punchRecords.clear();
        if(!CollectionUtil.isEmpty(puchRecord.getData().getClockinList())){
            punchRecords.addAll(puchRecord.getData().getClockinList());
        }
        recordAdapter.notifyDataSetChanged();
        updateEmptyState();
    }
    // 设置日历标记
    private void applySchemes(String response) {
        schemes = parseSchemes(response);
        calendarView.setScheme(schemes);

    }
    // 解析日历标记数据
    private List<CalendarModel.SchemeModel> parseSchemes(String response) {
        // Returns null for a blank body or malformed JSON, and an empty list when "success" is
        // false or no items exist. Both "data" and "userMonthList" are read as strings and parsed
        // again as JSON. A result of 1 gets the signed colour and any other value the unsigned
        // colour.
        if (StringUtils3.isBlank(response)) {
            return null;
        }
        try {
            List<CalendarModel.SchemeModel> models = new ArrayList<>();
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.getBoolean("success")) {
                String dataString = responseObject.getString("data");
                JSONObject dataObject = new JSONObject(dataString);
                JSONArray listArray = new JSONArray(dataObject.getString("userMonthList"));
                if (listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject itemObject = listArray.getJSONObject(i);
                        CalendarModel.SchemeModel schemeModel = new CalendarModel.SchemeModel();
                        schemeModel.setKey(itemObject.getString("clockinDate"));
                        schemeModel.setSignSymbol(true);
                        int result = itemObject.getInt("result");
                        schemeModel.setResult(result);
                        if (result == 1) {
                            schemeModel.setSignSymbolColor(SignColors.SIGNED);
                        } else {
                            schemeModel.setSignSymbolColor(SignColors.UNSIGNED);
                        }
                        models.add(schemeModel);
                    }

                }
            }
            return models;
        } catch (JSONException json) {
            return null;
        }
    }


}
