package com.elnoren.mobile.wifi;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.bumptech.glide.Glide;
import com.fanzhou.util.DisplayUtils;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.upload.CloudDiskUploader;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.util.CollectionUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.mobile.wifi.dialog.PhotoDialog;
import com.elnoren.mobile.wifi.dialog.PunchConfirmDialog;
import com.elnoren.mobile.wifi.util.LocationHelper;
import com.elnoren.mobile.wifi.util.PermissionHelper;
import com.elnoren.mobile.wifi.util.PhotoHelper;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.mobile.wifi.util.SafeClickListener;
import com.elnoren.mobile.wifi.util.ToastHelper;
import com.elnoren.reader.util.ScreenUtil;
import com.fanzhou.util.ToastUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.library.util.HashUtil;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi打卡首页
 */
public class WiFiPunchMainActivity extends NetWorkDetectionActivity implements LifecycleOwner {
    private static final String TAG = "WiFiPunchMainActivity";

    /**
     * Request code for the system location permission dialog; onRequestPermissionsResult compares
     * against the literal 1, which is this same value, and onActivityResult also uses it when the
     * user returns from the permission page.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 0X01;
    /**
     * Loader ids and request codes are separate namespaces, so sharing the value 1 with
     * REQUEST_CODE_LOCATION_PERMISSION causes no clash. This id carries a first punch from
     * submitPunch; parsePunchResponse parses its response and onLatestRecordLoaded handles it.
     */
    private static final int LOADER_ID_PUNCH_RECORDS = 0x01;//打卡
    /**
     * Used by loadLatestRecord for today's records and by loadAttWifiRecord for one card's
     * records; both destroy this loader before initLoader so a new request is made each time.
     */
    private static final int LOADER_ID_WIFI_CARD = 0x02;//拉取打卡记录
    /**
     * The only id started with restartLoader, so a newer status query replaces one still running.
     */
    private static final int LOADER_ID_STATUS = 0x03;//查询wifi或者定位打卡信息
    /**
     * Repeat punch on an existing record, sent by submitRecordPunch, parsed by
     * parseAutoPunchResponse and handled by onPunchResult.
     */
    private static final int LOADER_ID_PUNCH = 0X04;//再次打卡
    private static final int REQUEST_CODE_LOCATION_MAP = 0x05;
    /**
     * Checked in onActivityResult to take a returned camera capture into the photo dialog.
     */
    private static final int REQUEST_CODE_CAMERA = 65057;


    private RecyclerView recordRecyclerView;
    private RoundedImageView userHeaderIcon;
    private TextView timeTextView;
    private TextView userNameTextView;
    private RelativeLayout bottomLayout;
    private LinearLayout punchLayout;
    private LinearLayout wifiInLayout;
    private RelativeLayout locationLayout;
    private TextView noDataTextView;
    private ImageView rightImageView;
    private Button leftButton;
    private TextView titleTextView;
    private View loadingView;
    private ImageView redDotImageView;
    private TextView mobilePunchFlagTextView;

    private PunchRecordAdapter adapter;

    //用于区分查看考勤记录和点击打卡的模式，1为查看考勤记录
    private int viewRecordMode;

    /**
     * Backing data for adapter; the activity mutates it with clear, addAll and set and then calls
     * notifyDataSetChanged. Its last element decides which duty comes next in getCurrentDuty.
     */
    private List<PunchRecord> punchRecords = new ArrayList<>();

    /**
     * punchCardMode true pairs with duty 0x01 and the punch_card label, false with duty 0x02 and
     * the punch_after_work label; updateSwitchButtonText and updatePunchButton keep the two in
     * step. duty is signed into and sent with a first punch.
     */
    private boolean punchCardMode = true;
    private int duty = 1;
    /**
     * Read once in initViews; indices 0, 1 and 2 are used: [0] as the msign value and "[1]([2])"
     * as the device string, both in the signature and on the record.
     */
    private String[] deviceInfo;//设备信息

    private ImageView punchProgressBar;
    /**
     * Kept so startRotateAnimation can cancel a running spin before starting another and onDestroy
     * can stop it.
     */
    private ObjectAnimator rotateAnimator;
    private Timer timer;
    private TimerTask timerTask;
    private TimerHandler handler;
    private TextView timerTextView;
    private TextView punchCardTextView;
    /**
     * Set to the local current time when a punch is sent, then replaced by the server's
     * clockinDate when the response carries one; the success toasts and updateLastRecordDate read
     * it.
     */
    private long clockinDate;//考勤时间
    private TextView switchPunchCardTextView;
    /**
     * true while the current punch is a repeat on a listed record; punchWithLocation reads it to
     * choose which submit method the photo dialog retries.
     */
    private boolean punchAgain;
    /**
     * Gate for both the punch button and record clicks: cleared when loadLatestRecord starts and
     * set once onRecordListLoaded runs, whatever the result status.
     */
    private boolean recordsLoaded;
    private TextView chooseLocationTextView;

    /**
     * Point picked on WiFiLocationMapActivity; when set, it replaces the device location's address
     * and coordinates in every punch and in the location texts. Cleared in onDestroy.
     */
    private PoiInfo poiInfo;
    /**
     * Last fix from LocationHelper; set to null when locating fails, which makes record clicks in
     * location mode show the failure toast.
     */
    private BDLocation location;
    private ImageView locationIcon;
    private TextView locationTextView;
    /**
     * Record of the punch in flight: a new object in submitPunch, or the clicked list entry in
     * onConfirmClick. Response parsing and the success toasts read it.
     */
    private PunchRecord punchRecord;


    /**
     * Stored as ordinals in networkStatus, so every comparison goes through ordinal() of these
     * constants.
     */
    public enum PunchNetWorkStatus {
        AttendanceWifi, NonAttendanceWifi, MobilePunch, NonMobilePunch, NoNetWork
    }


    /**
     * Starts at NoNetWork until a status query or a location check says otherwise.
     * updateWifiStateUi and updateLocationPunchUi read the value last applied, not the answer of a
     * query still running.
     */
    private int networkStatus = PunchNetWorkStatus.NoNetWork.ordinal();
    private ImageView wifiStateIcon;
    private TextView wifiStateTextView;
    private WiFiBean wifiBean;
    private PunchConfirmDialog confirmDialog;
    /**
     * Set from the record list response; true widens the menu popup and shows its settings entry.
     */
    private boolean isManager = false;
    private PhotoHelper photoHelper;
    private PhotoDialog photoDialog;


    /**
     * Runs the matching parser on each Result; the parsers fill in the status, message and data
     * that the LoaderResultCallback handlers then read.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
            dispatchParseResult(loaderId, result);
        }
    };

    {
        // Built in the instance initializer, so it exists before onCreate; it reads handler only
        // when it runs, and the timer is started after initViews has created handler. A TimerTask
        // can be scheduled only once, so startClockTimer must not run twice on one instance.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Formats the time on the timer thread and hands the string to handler, which sets
                // timerTextView on the main thread.
                String time = ReminderUtils.formatClockTime(System.currentTimeMillis());
                Message message = handler.obtainMessage();
                message.obj = time;
                message.sendToTarget();
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initViews binds views and creates handler, initPageState builds adapter
        // and may start the timer, and initListeners attaches a listener to that adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_main);
        initViews();
        initPageState();
        initListeners();
    }

    /**
     * Location start-up for punch mode. On API 28 and later each case goes through
     * PermissionHelper, with needToSettings true when the permission is already held. Below 28, an
     * app-op denial goes to the helper with settings, a plain denial shows the system dialog, and
     * a granted permission starts locating at once.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//如果当前 API >= 28 ,则特殊处理
            if (!ReminderUtils.hasLocationPermission(this)) {//如果没有定位权限,则请求
                requestLocationPermission(false);
            } else {
                requestLocationPermission(true);
            }
        } else {
            // PERMISSION_DENIED_APP_OP is tested before PERMISSION_DENIED; only the plain denial
            // leads to the system permission dialog.
            if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid(), getPackageName())
                    == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                requestLocationPermission(true);
            } else if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid(), getPackageName())
                    == PermissionChecker.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
            } else {
                if (ReminderUtils.isLocationPunch(this)) {//地点考勤时显示获取定位
                    locationTextView.setText(getResources().getString(com.elnoren.mobile.R.string.get_location));
                }
                // The fix or failure arrives in the LocationHelper callback, which calls
                // updateLocationState.
                requestLocation();
            }
        }
    }


    /**
     * Looks up views and creates handler, PhotoHelper and deviceInfo. The punch button and the
     * switch start unclickable; updateWifiStateUi or updateLocationPunchUi enable them once a
     * state is known.
     */
    private void initViews() {
        chooseLocationTextView = findViewById(R.id.chooseLocationTv);
        deviceInfo = ReminderUtils.getDeviceInfo();
        punchProgressBar = findViewById(R.id.autoPunchingProgressBar);
        bottomLayout = findViewById(R.id.bottomLayout);
        redDotImageView = findViewById(R.id.redDotIv);
        mobilePunchFlagTextView = findViewById(R.id.mobilePunchFlagTv);
        locationIcon = findViewById(R.id.locationIcon);
        switchPunchCardTextView = findViewById(R.id.switchPunchCardTv);
        locationTextView = findViewById(R.id.locationTv);
        punchCardTextView = findViewById(R.id.punchCardTv);
        noDataTextView = findViewById(R.id.noDataTv);
        loadingView = findViewById(R.id.loading_view);
        handler = new TimerHandler(this);
        rightImageView = findViewById(R.id.ivRight);
        userHeaderIcon = findViewById(R.id.userHeaderIcon);
        timeTextView = findViewById(R.id.timeTv);
        wifiStateTextView = findViewById(R.id.wifiStateTv);
        wifiStateIcon = findViewById(R.id.wifiStateIcon);
        userNameTextView = findViewById(R.id.userNameTv);
        recordRecyclerView = findViewById(R.id.punchRecordRecyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        punchLayout = findViewById(R.id.punchLayout);
        wifiInLayout = findViewById(R.id.wifiInLayout);
        locationLayout = findViewById(R.id.locationLayout);
        timerTextView = findViewById(R.id.timerTv);
        leftButton = findViewById(R.id.btnLeft);
        titleTextView = findViewById(R.id.tvTitle);
        punchLayout.setClickable(false);
        switchPunchCardTextView.setClickable(false);
        photoHelper = new PhotoHelper(this);
    }

    //启动定时器
    private void startClockTimer() {
        // Daemon timer, first tick at once and then every 1000 ms; cancelTimers stops it.
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancelling the previous animator first keeps two animators from driving the same view.
     */
    private void startRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // One full turn every 500 ms, repeated without end at constant speed until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(punchProgressBar, "rotation", 0f, 360f).setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotateAnimator = animator;
        animator.start();
    }


    /**
     * Reads the "viewRecord" extra: 1 shows one AttWifiCard's records read-only; any other value,
     * including a missing extra that defaults to 0, sets up live punching.
     */
    private void initPageState() {
        Intent intent = getIntent();
        viewRecordMode = intent.getIntExtra("viewRecord", 0);
        adapter = new PunchRecordAdapter(punchRecords);
        // In record view the card comes from the "wifiCard" extra; the menu, red dot, status rows
        // and bottom bar are hidden and the header shows the card's title, user and date.
        if (viewRecordMode == 1) {//查看考勤记录模式
            adapter.setViewRecordMode(true);
            recordRecyclerView.setAdapter(adapter);
            rightImageView.setVisibility(View.GONE);
            redDotImageView.setVisibility(View.GONE);
            AttWifiCard wifiCard = intent.getParcelableExtra("wifiCard");
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            timeTextView.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.color_333333));
            // Without a card there is nothing to show; return keeps the rest from reading a null
            // card. onCreate still runs initListeners afterwards, which only needs adapter.
            if (wifiCard == null) {
                finish();
                return;
            }
            wifiInLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleTextView.setText(wifiCard.getTitle());
            timeTextView.setText(wifiCard.getClockinDate());
            Glide.with(this).load(wifiCard.getIconUrl()).into(userHeaderIcon);
            userNameTextView.setText(wifiCard.getUser());

            // No EventBus, timer, network receiver or location is set up in this mode.
            loadAttWifiRecord(wifiCard);
        } else {
            recordRecyclerView.setAdapter(adapter);
            titleTextView.setText(getResources().getString(R.string.wifi_punch));
            Glide.with(this).load(AccountManager.getInstance().getAccount().getPic()).into(userHeaderIcon);
            userNameTextView.setText(AccountManager.getInstance().getAccount().getName());
            timeTextView.setText(getResources().getString(R.string.wifi_punch_record));
            switchPunchCardTextView.setVisibility(View.VISIBLE);
            // The red dot shows until ReminderUtils stores the reminder as read, see
            // onClearRedDot.
            redDotImageView.setVisibility(ReminderUtils.isRemindRead(this) ? View.GONE : View.VISIBLE);

            //注册eventbus
            EventBus.getDefault().register(this);
            // The EventBus registration above also hands over the last sticky AutoPunchEvent at
            // once, which is where today's records are first loaded when that event asks for a
            // refresh; onConnectivityChanged and onWifiDeleted below reload records later.
            registerNetReceiver();
            //开启定时器
            startClockTimer();

            //检测定位权限
            checkLocationPermission();
        }
    }

    /**
     * 打开定位图
     */
    private void openLocationMap() {
        // The chosen point comes back in onActivityResult under REQUEST_CODE_LOCATION_MAP as a
        // "poiInfo" extra.
        Intent intent = new Intent(this, WiFiLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_MAP);
    }

    /**
     * 定位
     */
    private void requestLocation() {
        //获取定位
        LocationHelper.getInstance(getApplicationContext()).setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A fix goes through updateLocationState, which asks the server about range only
                // for a valid fix in location-punch mode.
                location = bdLocation;
                updateLocationState();

            }

            @Override
            public void onLocationFailed(BDLocation bdLocation) {
                // Clearing location and setting this exact text both block record clicks in
                // location mode, since onItemClick checks the fix and compares the text with this
                // string.
                location = null;
                locationTextView.setText(getResources().getString(R.string.punch_location_failed));
                updateLocationState();
            }

            @Override
            public boolean isSingleShot() {
                return true;
            }
        });
        // The callback is installed on the shared LocationHelper before startLocation, and
        // isSingleShot returns true for it.
        LocationHelper.getInstance(getApplicationContext()).startLocation();
    }

    /**
     * 解析完毕最近的考勤记录，刷新列表
     */
    private void onRecordListLoaded(Result result) {
        // Only status 1 replaces the list; any other status keeps the old entries. Views refresh
        // and recordsLoaded turns true either way, so a failed load still unlocks punching.
        if (result.getStatus() == 1) {
            punchRecords.clear();
            List data = (List) result.getData();
            punchRecords.addAll(data);
            adapter.notifyDataSetChanged();
        }
        refreshPunchViews();
        recordsLoaded = true;
    }

    /**
     * 处理打卡结果
     */
    private void onLatestRecordLoaded(Result result) {
        try {
            // Re-enabled on every outcome, including the -1 photo path, where the photo dialog's
            // confirm disables it again through punchWithLocation.
            punchLayout.setClickable(true);
            if (result.getStatus() == 1) {
                // On success data is the one-element list holding punchRecord with its server id
                // and clockinDate, appended after the loaded records.
                List records = (List) result.getData();
                punchRecords.addAll(records);
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() > 0) {
                    ToastHelper.getInstance().showPunchSuccess(this, punchRecord.getDuty(), clockinDate);
                }
                refreshPunchViews();
            } else if (result.getStatus() == -1) {
                showPhotoDialog(result.getData());
            } else if (!StringUtils3.isEmpty(result.getMessage())) {
                ToastHelper.getInstance().showMessage(this, result.getMessage());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 处理再次打卡结果
     */
    private void onPunchResult(Result result) {
        // Success moves the clicked record's clockinDate to the server time in place; no new row
        // is added, unlike a first punch.
        try {
            if (result != null) {
                if (result.getStatus() == 1) {
                    updateLastRecordDate();
                    adapter.notifyDataSetChanged();
                    ToastHelper.getInstance().showPunchSuccess(this, punchRecord.getDuty(), clockinDate);
                    refreshPunchViews();
                } else if (result.getStatus() == -1) {
                    showPhotoDialog(result.getData());
                } else if (!StringUtils3.isEmpty(result.getMessage())) {
                    ToastHelper.getInstance().showMessage(this, result.getMessage());
                }
            }
            // The button is re-enabled after handling, so a null result still unlocks it.
            punchLayout.setClickable(true);
        } catch (Exception e) {
        }
    }


    /**
     * 清除红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearRedDot(RemindEvent event) {
        // Only a cleared event hides the dot; the stored flag is then written as read.
        if (event.isCleared()) {
            redDotImageView.setVisibility(View.GONE);
            ReminderUtils.setRemindRead(this, event.isCleared());
        }
    }

    /**
     * 是否自动打卡正在进行
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutoPunchingHandle(AutoPunchEvent event) {
        // Sticky subscription: EventBus also delivers the latest AutoPunchEvent as soon as
        // register runs, so the spinner state and, when needRefresh is true, the first record load
        // start from it.
        updateAutoPunchUi();
        if (event.needRefresh()) {
            // delayRefresh(0) posts loadLatestRecord to the main handler instead of running it
            // inside the event call.
            delayRefresh(0);
        }
    }

    /**
     * 刷新打卡界面的View状态
     */
    private void refreshPunchViews() {
        // List visibility first, then the switch text, which also recomputes duty and
        // punchCardMode from the loaded records.
        updateListVisibility();
        updateSwitchButtonText();
    }

    /**
     * 根据最近一条打卡记录的duty,得到当前应该进行的打卡是哪一个
     */
    private int getCurrentDuty() {
        // Returns the duty of the newest record. With no records it returns 0x02 when the adapter
        // is empty as well, else 0; updateSwitchButtonText turns both 0 and 0x02 into a next duty
        // of 0x01.
        int currentDuty = 0;
        if (!CollectionUtil.isEmpty(punchRecords)) {
            PunchRecord punchRecord = punchRecords.get(punchRecords.size() - 1);
            currentDuty = punchRecord.getDuty();
        } else {
            if (adapter.getItemCount() <= 0) {
                currentDuty = 0x02;
            }
        }
        return currentDuty;
    }

    /**
     * 更新切换按钮文案状态
     */
    private void updateSwitchButtonText() {
        // Next duty is the opposite of the last one. For example, records ending with duty 1 give
        // duty 2, punchCardMode false and the after-work label; a last duty of 2, or 0 or an empty
        // list, gives duty 1 and the punch_card label.
        duty = getCurrentDuty();
        if (duty == 0x01) {
            duty = 0x02;
        } else {
            duty = 0x01;
        }
        punchCardMode = duty == 0x01;
        updateAutoPunchUi();
        switchPunchCardTextView.setText(punchCardMode ? getResources().getString(R.string.switch_punch_after_work)
                : getResources().getString(R.string.switch_punch_card));
    }

    /**
     * 更新带切换按钮的打卡View的文案
     */
    private void updatePunchButton(boolean punchCardMode) {
        punchCardTextView.setText(punchCardMode ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
        switchPunchCardTextView.setText(punchCardMode ? getResources().getString(R.string.switch_punch_after_work) : getResources().getString(R.string.switch_punch_card));
        // duty follows the mode picked by hand and holds until the next refreshPunchViews derives
        // it again from the records.
        duty = punchCardMode ? 0x01 : 0x02;
    }

    /**
     * Called after each location callback. WiFi mode only redraws the WiFi row from the current
     * connection; location mode with a valid fix redraws and asks the server whether the fix is in
     * range; otherwise everything is disabled as NoNetWork. The two rows are then toggled by the
     * current punch mode.
     */
    private void updateLocationState() {
        if (ReminderUtils.isWifiPunch(this)) {//当前处于wifi考勤
            wifiBean = ReminderUtils.getConnectedWifi(this);
            updateWifiStateUi();
        } else if (ReminderUtils.isLocationPunch(this) && ReminderUtils.isLocationValid(location)) {//地点考勤
            updateLocationPunchUi();
            queryPunchStatus(ReminderUtils.getLocationLatLng(location), "");
        } else {
            networkStatus = PunchNetWorkStatus.NoNetWork.ordinal();
            disablePunchUi();
            applyLocationStatus(networkStatus);
        }
        punchLayout.setVisibility(View.VISIBLE);
        if (ReminderUtils.isLocationPunch(this)) {//地点考勤时显示定位布局
            wifiInLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            wifiInLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh entry after permission grants and connectivity changes. Unlike updateLocationState,
     * WiFi mode here also queries the server with the connected MAC, while location mode only
     * starts a new fix whose callback does the query.
     */
    private void refreshWifiState() {
        if (ReminderUtils.isWifiPunch(this)) {//当前处于wifi考勤
            wifiBean = ReminderUtils.getConnectedWifi(this);
            updateWifiStateUi();
            queryPunchStatus("", wifiBean.getWifiMacAddress());
        } else if (ReminderUtils.isLocationPunch(this)) {
            // Placeholder while locating; the callback replaces it on failure, and
            // applyLocationStatus replaces it once the server answers.
            locationTextView.setText(getResources().getString(R.string.get_location));
            requestLocation();
        } else {
            networkStatus = PunchNetWorkStatus.NoNetWork.ordinal();
            disablePunchUi();
            applyLocationStatus(networkStatus);
        }
    }

    /**
     * 更新打卡记录状态:是否显示考勤记录
     */
    private void updateListVisibility() {
        // Record view shows the empty text when the adapter has nothing; punch mode always shows
        // the list and the switch, scrolling to the newest entry when there is one.
        if (viewRecordMode == 1) {
            switchPunchCardTextView.setVisibility(View.GONE);
            if (adapter.getItemCount() > 0) {
                recordRecyclerView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
            } else {
                recordRecyclerView.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter.getItemCount() > 0) {
                recordRecyclerView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
                recordRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                switchPunchCardTextView.setVisibility(View.VISIBLE);
            } else {
                recordRecyclerView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
                switchPunchCardTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示确认打卡窗口
     */
    private void showConfirmDialog(PunchRecord record) {
        // The builder's listener receives taps on both buttons; onConfirmClick dismisses first and
        // punches only for tv_confirm.
        confirmDialog = new PunchConfirmDialog.PunchConfirmBuilder(this, (view) -> {
            onConfirmClick(record, view);
        }).build();

        confirmDialog.show();
    }

    private void onConfirmClick(PunchRecord record, View view) {
        confirmDialog.dismiss();
        if (view.getId() == R.id.tv_confirm) {
            // Stored before submitting so response handling and updateLastRecordDate find the
            // clicked record.
            punchRecord = record;
            submitRecordPunch(record, false, null, null);
        }
    }

    /**
     * 显示拍照打卡弹窗
     */
    private void showPhotoDialog(Object data) {
        // One listener handles every dialog control by view id. Confirm uploads the taken photo
        // first when there is one and punches with its cloud object id, or punches with an empty
        // id; delete and cancel both remove the local photo file.
        photoDialog = new PhotoDialog.PhotoDialogBuilder(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.show_head_icon_iv) {//查看图片
                            // The preview needs both the dialog's own flag and the file on disk.
                            if (photoDialog.hasPhoto() && photoHelper.isPhotoExists()) {
                                photoDialog.showPhoto(WiFiPunchMainActivity.this, photoHelper.getPhotoFile().getAbsolutePath());
                            }
                        } else if (view.getId() == R.id.take_photo_iv) {//拍照
                            photoHelper.takePhoto();
                        } else if (view.getId() == R.id.delete_iv) {//删除图片
                            photoHelper.deletePhoto();
                            photoDialog.clearPhoto();
                        } else if (view.getId() == R.id.tv_cancel) {//取消
                            photoHelper.deletePhoto();
                            photoDialog.dismiss();
                        } else if (view.getId() == R.id.tv_confirm) {//确认
                            photoDialog.dismiss();
                            // Loading stays visible until the punch response or an upload status
                            // of 0 hides it.
                            loadingView.setVisibility(View.VISIBLE);
                            if (photoDialog.hasPhoto() && photoHelper.isPhotoExists()) {
                                CloudDiskUploader.getInstance().upload(WiFiPunchMainActivity.this, photoHelper.getPhotoFile(), new android.arch.lifecycle.Observer() {
                                    @Override
                                    public void onChanged(@Nullable Object o) {
                                        handleResult((Result) o);
                                    }

                                    public void handleResult(@Nullable Result result) {
                                        // Status 1: the local file is removed once uploaded, and
                                        // the CloudDiskFile1 object id goes with the dialog remark
                                        // into the signed punch. Status 0 resets the screen so the
                                        // user can try again; other statuses leave the loading
                                        // view showing.
                                        if (result.getStatus() == 1) {
                                            photoHelper.deletePhoto();
                                            CloudDiskFile1 data = (CloudDiskFile1) result.getData();
                                            punchWithLocation(photoDialog.getRemark(), data.getObjectId());
                                        } else if (result.getStatus() == 0) {
                                            loadingView.setVisibility(View.GONE);
                                            photoDialog.dismiss();
                                            punchLayout.setClickable(true);
                                            punchAgain = false;
                                        }
                                    }
                                });
                            } else {
                                punchWithLocation(photoDialog.getRemark(), "");
                            }

                        }
                    }
                }
        ).setData(data).build();
        photoDialog.show();
    }

    /**
     * 打卡,包含定位信息和wifi信息
     */
    private void punchWithLocation(String attr, String objId) {
        // Disabled until a response handler re-enables it. punchAgain, set by the click that led
        // here, picks a repeat punch on punchRecord or a new first punch, both signed with the
        // photo fields.
        punchLayout.setClickable(false);
        if (punchAgain) {//再次打卡
            submitRecordPunch(punchRecord, true, attr, objId);
        } else {//第一次打卡
            submitPunch(true, attr, objId);
        }
    }

    /**
     * 解析打卡结果
     *
     * @param result 打卡响应
     */
    private void parsePunchResponse(Result result) {
        // Turns the punch JSON into what onLatestRecordLoaded expects. success gives status 1 with
        // a one-element list; failure with data gives the server code as status and a highlighted
        // text as data; failure without data gives status 0 and the msg text; a JSONException also
        // sets status 0.
        try {
            if (result != null && !StringUtils3.isEmpty(result.getRawData())) {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                List records = new ArrayList<PunchRecord>();
                String msg = jsonObject.getString("msg");
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    String data = null;
                    JSONObject punchData = null;
                    int id = 0;
                    // Without "data", id stays 0 and clockinDate keeps the local time set by
                    // submitPunch.
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                        punchData = new JSONObject(data);
                        String record = punchData.getString("punch");
                        JSONObject jsonRecord = new JSONObject(record);
                        id = jsonRecord.getInt("id");
                        clockinDate = jsonRecord.getLong("clockinDate");
                    }

                    // Saved under the account's puid on every success, even when the response had
                    // no data.
                    ReminderUtils.saveLastPunchTime(this, AccountManager.getInstance().getAccount().getPuid(), clockinDate);

                    punchRecord.setClockinDate(clockinDate);
                    punchRecord.setId(id);
                    records.add(punchRecord);
                    result.setStatus(0x01);
                    result.setMessage(msg);
                    result.setData(records);
                } else {
                    if (jsonObject.has("data")) {
                        JSONObject punchData = new JSONObject(jsonObject.getString("data"));
                        // The message is the punch_abnormal_text_hint format filled with uname,
                        // and the first occurrence of uname is coloured and bold. For example,
                        // with uname of length 3 starting at index 4 in txt, both spans cover 4 to
                        // 7.
                        String usr = punchData.getString("uname");
                        //创建一个 SpannableString对象
                        String txt = String.format(getResources().getString(R.string.punch_abnormal_text_hint), punchData.getString("uname"));
                        SpannableString sp = new SpannableString(txt);
                        //设置高亮样式一
                        int start = txt.indexOf(usr);
                        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start,
                                start + usr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new StyleSpan(Typeface.BOLD), start,
                                start + usr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The message keeps only plain text; the styled SpannableString travels as
                        // data for the photo dialog.
                        result.setMessage(sp.toString());
                        result.setData(sp);
                        result.setStatus(punchData.getInt("code"));
                    } else {
                        result.setData(records);
                        result.setMessage(msg);
                        result.setStatus(0);
                    }
                }
            }
        } catch (JSONException e) {
            result.setStatus(0);
        }
    }

    /**
     * 解析再次打卡接口
     *
     * @param result 打卡响应
     */
    private void parseAutoPunchResponse(Result result) {
        // Same JSON shape as parsePunchResponse, for a repeat punch: success sets status 1 and the
        // message but leaves data untouched, since onPunchResult updates the existing record
        // instead of adding one.
        try {
            if (result != null && !StringUtils3.isEmpty(result.getRawData())) {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                String msg = jsonObject.getString("msg");
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    if (jsonObject.has("data")) {
                        JSONObject punchData = new JSONObject(jsonObject.getString("data"));
                        String record = punchData.getString("punch");
                        JSONObject jsonRecord = new JSONObject(record);
                        clockinDate = jsonRecord.getLong("clockinDate");
                    }
                    result.setStatus(0x01);
                    result.setMessage(msg);

                    ReminderUtils.saveLastPunchTime(this, AccountManager.getInstance().getAccount().getPuid(), clockinDate);

                } else {
                    if (jsonObject.has("data")) {
                        JSONObject punchData = new JSONObject(jsonObject.getString("data"));
                        String usr = punchData.getString("uname");
                        //创建一个 SpannableString对象
                        String txt = String.format(getResources().getString(R.string.punch_abnormal_text_hint), punchData.getString("uname"));
                        SpannableString sp = new SpannableString(txt);
                        //设置高亮样式一
                        int start = txt.indexOf(usr);
                        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start,
                                start + usr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new StyleSpan(Typeface.BOLD), start,
                                start + usr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        result.setMessage(sp.toString());
                        result.setData(sp);
                        result.setStatus(punchData.getInt("code"));
                    } else {
                        result.setStatus(0);
                        result.setMessage(msg);
                    }
                }

            }
        } catch (JSONException e) {
            result.setStatus(0);
        }
    }

    /**
     * 再次打卡完成后更新所点击的打卡记录
     */
    private void updateLastRecordDate() {
        // Finds punchRecord in the list with indexOf, which uses PunchRecord.equals; if it is no
        // longer present nothing changes. The entry then gets the clockinDate set by the last
        // parse.
        int index = punchRecords.indexOf(punchRecord);
        if (index >= 0) {
            PunchRecord record = punchRecords.get(index);
            record.setClockinDate(clockinDate);
            punchRecords.set(index, record);
        }
    }


    /**
     * 解析打卡状态结果
     *
     * @param result 1,考勤wifi 2,非考勤wifi 3,在考勤地点范围内 4,不在考勤地点范围内,请求失败为-1
     */
    private void parseCheckResponse(Result result) {
        // Status becomes the server's data.result, 1 attendance WiFi, 2 other WiFi, 3 in range, 4
        // out of range, or -1 when success is false. A JSONException or empty raw data leaves the
        // status as the loader set it, and applyNetworkStatus maps anything outside 1 to 4 by the
        // current punch mode.
        if (result != null && !StringUtils3.isEmpty(result.getRawData())) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    int status = jsonData.getInt("result");
                    result.setStatus(status);
                } else {
                    result.setStatus(-0x01);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 延迟刷新最近记录
     *
     * @param delay 延迟时间
     */
    private void delayRefresh(long delay) {
        // Same main-thread handler that drives the clock; a delay of 0 still defers
        // loadLatestRecord until the current call returns.
        handler.postDelayed(() -> loadLatestRecord(), delay);
    }


    /**
     * 显示各种网络状态
     *
     * @param resultStatus 打卡状态查询结果
     */
    private void applyNetworkStatus(int resultStatus) {
        // Maps the server code to an ordinal and draws it. For example 3 gives MobilePunch, while
        // -1 in WiFi mode gives NonAttendanceWifi after refreshing wifiBean from the current
        // connection.
        switch (resultStatus) {
            case 1://考勤wifi
                networkStatus = PunchNetWorkStatus.AttendanceWifi.ordinal();
                break;
            case 2://非考勤wifi
                networkStatus = PunchNetWorkStatus.NonAttendanceWifi.ordinal();
                break;
            case 3://在考勤地点范围内
                networkStatus = PunchNetWorkStatus.MobilePunch.ordinal();
                break;
            case 4://不在考勤地点范围内
                networkStatus = PunchNetWorkStatus.NonMobilePunch.ordinal();
                break;
            default://其他结果按当前网络判断
                if (ReminderUtils.isWifiPunch(this)) {//当前处于wifi考勤
                    wifiBean = ReminderUtils.getConnectedWifi(this);
                    networkStatus = PunchNetWorkStatus.NonAttendanceWifi.ordinal();
                } else if (ReminderUtils.isLocationPunch(this)) {//地点考勤
                    networkStatus = PunchNetWorkStatus.NonMobilePunch.ordinal();
                } else {
                    networkStatus = PunchNetWorkStatus.NoNetWork.ordinal();
                }
                break;
        }
        applyLocationStatus(networkStatus);
    }

    /**
     * Enables the blue punch button and shows the connected network's name, with the in-range text
     * only when networkStatus is already AttendanceWifi; a later status answer is drawn by
     * applyLocationStatus.
     */
    private void updateWifiStateUi() {
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon);
        punchLayout.setClickable(true);
        switchPunchCardTextView.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_blue);
        switchPunchCardTextView.setClickable(true);
        mobilePunchFlagTextView.setVisibility(View.GONE);

        wifiStateIcon.setImageResource(networkStatus == PunchNetWorkStatus.AttendanceWifi.ordinal() ? R.drawable.punch_in_wifi : R.drawable.punch_out_wifi);
        if (networkStatus == PunchNetWorkStatus.AttendanceWifi.ordinal()) {
            wifiStateTextView.setText(String.format(getResources().getString(R.string.have_entered_the_wifi_attendance_range), wifiBean.getWifiName()));
        } else {
            wifiStateTextView.setText(String.format(getResources().getString(R.string.non_effective_attendance_wifi), wifiBean.getWifiName()));
        }
        // updatePunchLayout picks the WiFi row; updateAutoPunchUi then replaces the button label
        // while auto punching.
        updatePunchLayout();
        updateAutoPunchUi();
    }

    /**
     * 更新自动打卡状态
     */
    private void updateAutoPunchUi() {
        // ReminderUtils.isAutoPunching is shared state: while true the button shows the spinner
        // and a smaller label, and both click handlers ignore taps.
        if (ReminderUtils.isAutoPunching) {//自动打卡中
            punchCardTextView.setText(getResources().getString(R.string.auto_punching));
            if (ReminderUtils.isWifiPunch(this)) {//wifi打卡
                punchCardTextView.setTextSize(14f);
            } else if (ReminderUtils.isLocationPunch(this)) {//地点打卡
                punchCardTextView.setTextSize(13f);
            }
            punchProgressBar.setVisibility(View.VISIBLE);
            startRotateAnimation();
        } else {
            // Back to the 18sp label matching punchCardMode, with the spinner hidden.
            punchCardTextView.setTextSize(18f);
            punchCardTextView.setText(punchCardMode ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
            punchProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Yellow, clickable location button with the mobile-punch flag. The not-in-range text is
     * written here only while networkStatus is still NoNetWork, so a server answer already drawn
     * by applyLocationStatus stays.
     */
    private void updateLocationPunchUi() {
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon_yellow);
        punchLayout.setClickable(true);
        switchPunchCardTextView.setClickable(true);
        mobilePunchFlagTextView.setVisibility(View.VISIBLE);

        switchPunchCardTextView.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_yellow);
        if (networkStatus == PunchNetWorkStatus.NoNetWork.ordinal()) {//不正常的网络状态
            locationIcon.setImageResource(R.drawable.icons_4g);
            locationTextView.setText(String.format(getResources().getString(R.string.not_enter_attendance_range), ReminderUtils.getLocationName(location, this)));
        }
        updateAutoPunchUi();
        updatePunchLayout();
    }

    /**
     * Gray, unclickable button and switch with the plain label and no spinner, used when neither
     * WiFi nor location punching applies.
     */
    private void disablePunchUi() {
        punchLayout.setBackgroundResource(R.drawable.wifi_punch_enabled_icon);
        switchPunchCardTextView.setBackgroundResource(R.drawable.wifi_punch_card_switch_icon_gray);
        punchLayout.setClickable(false);
        switchPunchCardTextView.setClickable(false);
        punchProgressBar.setVisibility(View.GONE);
        punchCardTextView.setText(punchCardMode ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
        mobilePunchFlagTextView.setVisibility(View.GONE);
    }

    /**
     * Draws a PunchNetWorkStatus ordinal into the WiFi or location row; skipped in record view,
     * where those rows are hidden. Clickability is left to the other update methods.
     */
    private void applyLocationStatus(int status) {
        if (viewRecordMode == 1) {
            return;
        }
        if (status == PunchNetWorkStatus.AttendanceWifi.ordinal()) {
            wifiStateIcon.setImageResource(R.drawable.punch_in_wifi);
            // The name is written only when known, so a null wifiBean keeps the earlier text.
            if (wifiBean != null && !StringUtils3.isEmpty(wifiBean.getWifiName())) {
                wifiStateTextView.setText(String.format(getResources().getString(R.string.have_entered_the_wifi_attendance_range), wifiBean.getWifiName()));
            }
        } else if (status == PunchNetWorkStatus.NonAttendanceWifi.ordinal()) {
            wifiStateIcon.setImageResource(R.drawable.punch_out_wifi);
            if (wifiBean != null && !StringUtils3.isEmpty(wifiBean.getWifiName())) {
                wifiStateTextView.setText(String.format(getResources().getString(R.string.non_effective_attendance_wifi), wifiBean.getWifiName()));
            }
        } else if (status == PunchNetWorkStatus.MobilePunch.ordinal()) {
            locationIcon.setImageResource(R.drawable.icons_wifi_location);
            // A chosen map point names the place; otherwise the device location's name comes from
            // ReminderUtils.
            if (poiInfo == null) {
                locationTextView.setText(String.format(getResources().getString(R.string.have_enter_attendance_range), ReminderUtils.getLocationName(location, this)));
            } else {
                locationTextView.setText(String.format(getResources().getString(R.string.have_enter_attendance_range), poiInfo.name));
            }
        } else if (status == PunchNetWorkStatus.NonMobilePunch.ordinal()) {
            locationIcon.setImageResource(R.drawable.icons_4g);
            if (poiInfo == null) {
                locationTextView.setText(String.format(getResources().getString(R.string.not_enter_attendance_range), ReminderUtils.getLocationName(location, this)));
            } else {
                locationTextView.setText(String.format(getResources().getString(R.string.not_enter_attendance_range), poiInfo.name));
            }
        } else if (status == PunchNetWorkStatus.NoNetWork.ordinal()) {
            wifiStateIcon.setImageResource(R.drawable.icons_4g);
            locationIcon.setImageResource(R.drawable.icons_4g);
            wifiStateTextView.setText(getResources().getString(R.string.no_network_connect));
        }
        updatePunchLayout();
    }

    /**
     * 更新打卡布局
     */
    private void updatePunchLayout() {
        // Only one of the two rows is visible, chosen by ReminderUtils.isLocationPunch at call
        // time.
        punchLayout.setVisibility(View.VISIBLE);
        if (ReminderUtils.isLocationPunch(this)) {//地点考勤时显示定位布局
            wifiInLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            wifiInLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 解析打卡记录列表
     *
     * @param result Result
     */
    private void parseRecordList(Result result) {
        // Builds PunchRecord objects from data.clockinList and sets isManager. success gives
        // status 1 with the list, which may be empty; success false gives status 0 with an empty
        // list; a JSONException gives status 0.
        if (result != null && !StringUtils3.isEmpty(result.getRawData())) {
            try {
                loadingView.setVisibility(View.VISIBLE);
                List recordList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result.getRawData());
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    String logList = jsonData.getString("clockinList");
                    JSONArray jsonArray = new JSONArray(logList);
                    isManager = jsonData.getBoolean("isManager");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject logRecord = jsonArray.getJSONObject(i);
                            PunchRecord punchRecord = new PunchRecord();
                            punchRecord.setClockinAddress(logRecord.getString("clockinAddress"));
                            punchRecord.setClockinDate(logRecord.getLong("clockinDate"));
                            punchRecord.setClockinLngLat(logRecord.getString("clockinLngLat"));
                            punchRecord.setDeptId(logRecord.getString("deptId"));
                            punchRecord.setId(logRecord.getInt("id"));
                            punchRecord.setInserttime(logRecord.getLong("inserttime"));
                            punchRecord.setUpdatetime(logRecord.getLong("updatetime"));
                            punchRecord.setWifiId(logRecord.getInt("id"));
                            punchRecord.setWifiMac(logRecord.getString("wifiMac"));
                            punchRecord.setWifiName(logRecord.getString("wifiName"));
                            punchRecord.setRate(logRecord.getInt("rate"));
                            // duty is optional per entry; an entry without it keeps whatever duty
                            // a new PunchRecord starts with, and getCurrentDuty reads that for the
                            // last entry.
                            if (logRecord.has("duty")) {
                                punchRecord.setDuty(logRecord.getInt("duty"));
                            }
                            recordList.add(punchRecord);
                        }
                    }
                    result.setData(recordList);
                    result.setStatus(1);
                } else {
                    result.setData(recordList);
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                result.setStatus(0);
            }
        }
    }


    /**
     * Picks the parser by loader id; each rewrites the Result in place and returns nothing.
     */
    private void dispatchParseResult(int id, Result result) {
        switch (id) {
            case LOADER_ID_WIFI_CARD:
                parseRecordList(result);
                break;
            case LOADER_ID_PUNCH_RECORDS:
                parsePunchResponse(result);
                break;
            case LOADER_ID_STATUS:
                parseCheckResponse(result);
                break;
            case LOADER_ID_PUNCH:
                parseAutoPunchResponse(result);
            default:
                break;
        }
    }

    private void onChooseLocationClick(View view) {
        openLocationMap();
    }

    private void onSwitchClick(View view) {
        // Flips mode and duty together; the next refreshPunchViews recomputes both from the
        // records.
        punchCardMode = !punchCardMode;
        updatePunchButton(punchCardMode);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onMenuClick(View view) {
        showMenuPopup();
    }

    /**
     * Wires the clicks. The punch button and record items both check isAutoPunching and
     * recordsLoaded first, so taps during auto punching or before records load do nothing.
     */
    private void initListeners() {

        adapter.setRecordItemListener(new PunchRecordAdapter.RecordItemListener() {
            @Override
            public void onItemSelected(int pos) {

            }

            @Override
            public void onItemClick(int pos) {

                // A record click asks for a repeat punch. WiFi mode needs only a network; location
                // mode also needs a valid fix and a location text other than the failure message.
                if (ReminderUtils.isAutoPunching != true && recordsLoaded) {

                    if (ReminderUtils.isNetworkAvailable(WiFiPunchMainActivity.this)) {

                        if (ReminderUtils.isWifiPunch(WiFiPunchMainActivity.this)) {
                            onRecordClick(pos);
                        } else {
                            if (ReminderUtils.isLocationValid(location) && !locationTextView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.punch_location_failed))) {
                                onRecordClick(pos);
                            } else {
                                ToastUtil.showToast(WiFiPunchMainActivity.this, R.string.punch_location_failed);
                            }
                        }
                    } else {
                        ToastUtil.showToast(WiFiPunchMainActivity.this, R.string.no_network_connect);
                    }
                }
            }
        });
        leftButton.setOnClickListener(view -> onBackClick(view));
        timeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The time label opens the record history only in punch mode.
                if (viewRecordMode != 1) {
                    Intent intent = new Intent(WiFiPunchMainActivity.this, WiFiPunchRecordActivity.class);
                    startActivity(intent);
                }
            }
        });
        switchPunchCardTextView.setOnClickListener((view -> {
            onSwitchClick(view);
        }));

        // First punch: canPunch, checked for the account puid, blocks a repeat and shows
        // no_repeat_punch instead. With no network the tap is ignored without any message.
        punchLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (ReminderUtils.isAutoPunching != true && recordsLoaded) {
                    if (ReminderUtils.isNetworkAvailable(WiFiPunchMainActivity.this)) {
                        if (ReminderUtils.canPunch(WiFiPunchMainActivity.this, AccountManager.getInstance().getAccount().getPuid())) {
                            // Disabled before the request; onLatestRecordLoaded or the catch in
                            // submitPunch turns it back on.
                            punchLayout.setClickable(false);
                            punchAgain = false;
                            submitPunch(false,null , null);
                        } else {
                            ToastHelper.getInstance().showMessage(WiFiPunchMainActivity.this, getApplicationContext().getResources().getString(R.string.no_repeat_punch));
                        }
                    }
                }
            }
        });


        chooseLocationTextView.setOnClickListener((view -> {
            onChooseLocationClick(view);
        }));

        rightImageView.setOnClickListener((view) -> {
            onMenuClick(view);
        });

    }


    /**
     * 点击打卡记录,确认是否再次打卡
     */
    private void onRecordClick(int position) {
        // Same canPunch gate as the punch button; when it passes, punchAgain is set so a -1 photo
        // retry goes through submitRecordPunch.
        if (ReminderUtils.canPunch(this, AccountManager.getInstance().getAccount().getPuid())) {
            punchAgain = true;
            PunchRecord punchRecord = punchRecords.get(position);
            showConfirmDialog(punchRecord);

        } else {
            ToastHelper.getInstance().showMessage(WiFiPunchMainActivity.this, getApplicationContext().getResources().getString(R.string.no_repeat_punch));
        }

    }

    /**
     * 显示右上角菜单
     */
    public void showMenuPopup() {

        //创建普通PopUpWindow
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_punch_menu_popupwindow, null);
        // 119dp wide for managers, who also see the settings entry, else 110dp.
        final PopupWindow openPopupWindow = new PopupWindow(view, DisplayUtils.dp2px(this, isManager ? 119 : 110),
                WindowManager.LayoutParams.WRAP_CONTENT);
        //取得popup相关控件
        TextView settingTv = (TextView) view.findViewById(R.id.settingTv);
        TextView shareTv = view.findViewById(R.id.shareTv);
        RelativeLayout remindLayout = view.findViewById(R.id.remindLayout);
        ImageView dividerView = view.findViewById(R.id.settingDividerIv);
        ImageView redDotIv = view.findViewById(R.id.redDotIv);
        // Mirrors the page's red dot from the same stored flag.
        redDotIv.setVisibility(ReminderUtils.isRemindRead(this) ? View.GONE : View.VISIBLE);
        if (isManager) {
            settingTv.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        //设置按钮事件
        settingTv.setOnClickListener((v) -> {
            onAddWifiClick(openPopupWindow, v);
        });

        shareTv.setOnClickListener((v) -> {
            onShareClick(openPopupWindow, v);
        });

        remindLayout.setOnClickListener((v) -> {
            onRemindClick(openPopupWindow, v);
        });

        // A background drawable together with setOutsideTouchable lets taps outside the popup
        // close it.
        openPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        openPopupWindow.setOutsideTouchable(true);
        openPopupWindow.setFocusable(false);
        //设置PopupWindow显示在某个视图区域的右上角  参数1：放置的View  参数2：对齐方式
        openPopupWindow.showAtLocation(rightImageView, Gravity.RIGHT | Gravity.TOP, 0,
                ScreenUtil.dpToPx(this, 70));
    }

    private void onAddWifiClick(PopupWindow openPopupWindow, View view) {
        openPopupWindow.dismiss();
        startActivity(new Intent(this, AddNearWiFiActivity.class));
    }

    private void onShareClick(PopupWindow openPopupWindow, View view) {
        openPopupWindow.dismiss();
        ReminderUtils.shareWifiPunch(this, AccountManager.getInstance().getAccount(), ReminderUtils.getShareContent());
    }

    private void onRemindClick(PopupWindow openPopupWindow, View view) {
        openPopupWindow.dismiss();
        startActivity(new Intent(this, RemindSettingActivity.class));
    }

    /**
     * 打卡
     */
    private void submitPunch(boolean withPhoto, String attr, String objectId) {
        // Builds and sends a first punch for the current duty. The signature hashes a source
        // string from ReminderUtils plus the sign key, and the photo variant adds the remark and
        // object id. The same address, coordinates, time and device values then go onto a new
        // punchRecord that the URL builder reads.
        try {
            loadingView.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            punchRecord = new PunchRecord();
            String address, latLng;
            // A chosen map point wins over the device location for both the address, built as
            // address plus name, and the coordinates.
            if (poiInfo == null) {
                address = ReminderUtils.getLocationAddress(location);
                latLng = ReminderUtils.getLocationLatLng(location);
            } else {
                address = poiInfo.address + poiInfo.name;
                latLng = ReminderUtils.getPoiLatLng(poiInfo);
            }

            String wifiName = "", macAddress = "";

            // WiFi name and MAC stay empty strings outside WiFi mode.
            if (ReminderUtils.isWifiPunch(this)) {
                wifiBean = ReminderUtils.getConnectedWifi(this);
                wifiName = ReminderUtils.getWifiName(wifiBean);
                macAddress = ReminderUtils.getWifiMac(wifiBean);
            }


            // Local time; parsePunchResponse replaces it with the server time on success.
            clockinDate = ReminderUtils.getCurrentTime();
            String datetime = ReminderUtils.formatDateTime(clockinDate);

            String sign = "";
            if (withPhoto) {
                sign = HashUtil.hash(ReminderUtils.buildPhotoPunchSignSource(address,
                        0,
                        datetime,
                        AccountManager.getInstance().getAccount().getFid(),
                        duty,
                        deviceInfo[1] + "(" + deviceInfo[2] + ")",
                        deviceInfo[0],
                        latLng, AccountManager.getInstance().getAccount().getPuid(), 0, macAddress, wifiName, attr, objectId) + ReminderUtils.getSignKey());
            } else {
                sign = HashUtil.hash(ReminderUtils.buildPunchSignSource(address,
                        0,
                        datetime,
                        AccountManager.getInstance().getAccount().getFid(),
                        duty,
                        deviceInfo[1] + "(" + deviceInfo[2] + ")",
                        deviceInfo[0],
                        latLng, AccountManager.getInstance().getAccount().getPuid(), 0, macAddress, wifiName) + ReminderUtils.getSignKey());
            }

            punchRecord.setWifiName(wifiName);
            punchRecord.setWifiMac(macAddress);
            punchRecord.setDuty(duty);
            punchRecord.setClockinAddress(address);
            punchRecord.setInserttime(clockinDate);
            punchRecord.setUpdatetime(clockinDate);
            punchRecord.setDeptId(AccountManager.getInstance().getAccount().getFid());
            punchRecord.setUid(AccountManager.getInstance().getAccount().getPuid());
            punchRecord.setClockinDate(clockinDate);
            punchRecord.setDatetime(datetime);
            punchRecord.setWifiId(0);
            punchRecord.setAutomatic(0);
            punchRecord.setLanLat(latLng);


            if (deviceInfo != null && deviceInfo.length > 0) {
                punchRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
                punchRecord.setMsign(deviceInfo[0]);
            }
            args.putString("apiUrl", withPhoto ? FanyaApiUrls.getPhotoPunchUrl(punchRecord, sign, attr, objectId) : FanyaApiUrls.getPunchUrl(punchRecord, sign));
            // initLoader reuses a loader that already exists under this id; onLoadResult destroys
            // it after each finish, so every punch starts a new request.
            getLoaderManager().initLoader(LOADER_ID_PUNCH_RECORDS, args, new LoaderResultCallback());
        } catch (Exception e) {
            // A failure while building the request unlocks the button and hides loading, since no
            // response will come.
            punchLayout.setClickable(true);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 提交再次打卡
     */
    private void submitRecordPunch(PunchRecord record, boolean withPhoto, String attr, String objectId) {
        // Repeat punch on an existing record. punchRecord is the same object as record on both
        // callers, since onConfirmClick assigns it and punchWithLocation passes it, so the setters
        // below rewrite the listed entry itself and the signature carries its id and duty.
        if (record == null) {
            return;
        }
        try {
            loadingView.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();

            String address, latLng;
            if (poiInfo == null) {
                address = ReminderUtils.getLocationAddress(location);
                latLng = ReminderUtils.getLocationLatLng(location);
            } else {
                address = poiInfo.address + poiInfo.name;
                latLng = ReminderUtils.getPoiLatLng(poiInfo);
            }

            String wifiName = "", macAddress = "";

            if (ReminderUtils.isWifiPunch(this)) {
                wifiBean = ReminderUtils.getConnectedWifi(this);
                wifiName = ReminderUtils.getWifiName(wifiBean);
                macAddress = ReminderUtils.getWifiMac(wifiBean);
            }


            // New local time; parseAutoPunchResponse replaces it with the server time when data is
            // present.
            clockinDate = ReminderUtils.getCurrentTime();
            String datetime = ReminderUtils.formatDateTime(clockinDate);

            String sign = "";
            if (withPhoto) {
                sign = HashUtil.hash(ReminderUtils.buildPhotoRepunchSignSource(address,
                        datetime,
                        AccountManager.getInstance().getAccount().getFid(),
                        deviceInfo[1] + "(" + deviceInfo[2] + ")",
                        deviceInfo[0],
                        record.getDuty(),
                        punchRecord.getId(),
                        latLng, AccountManager.getInstance().getAccount().getPuid(), 0, macAddress, wifiName, attr, objectId) + ReminderUtils.getSignKey());

            } else {
                sign = HashUtil.hash(ReminderUtils.buildRepunchSignSource(address,
                        datetime,
                        AccountManager.getInstance().getAccount().getFid(),
                        deviceInfo[1] + "(" + deviceInfo[2] + ")",
                        deviceInfo[0],
                        record.getDuty(),
                        punchRecord.getId(),
                        latLng, AccountManager.getInstance().getAccount().getPuid(), 0, macAddress, wifiName) + ReminderUtils.getSignKey());

            }

            punchRecord.setWifiName(wifiName);
            punchRecord.setWifiMac(macAddress);
            punchRecord.setDuty(record.getDuty());
            punchRecord.setClockinAddress(address);
            punchRecord.setUpdatetime(clockinDate);
            punchRecord.setInserttime(clockinDate);
            punchRecord.setDeptId(AccountManager.getInstance().getAccount().getFid());
            punchRecord.setUid(AccountManager.getInstance().getAccount().getPuid());
            punchRecord.setClockinDate(clockinDate);
            punchRecord.setDatetime(datetime);
            punchRecord.setWifiId(0);
            punchRecord.setLanLat(latLng);
            punchRecord.setClockinLngLat(latLng);

            if (deviceInfo != null && deviceInfo.length > 0) {
                punchRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
                punchRecord.setMsign(deviceInfo[0]);
            }
            args.putString("apiUrl", withPhoto ? FanyaApiUrls.getPhotoRepunchUrl(punchRecord, sign, attr, objectId) : FanyaApiUrls.getRepunchUrl(punchRecord, sign));
            // Same loader reuse rule as in submitPunch; on failure only loading is hidden, and
            // punchLayout stays as the caller left it.
            getLoaderManager().initLoader(LOADER_ID_PUNCH, args, new LoaderResultCallback());
        } catch (Exception e) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取某个wifi卡片的打卡记录,查看考勤记录时使用
     *
     * @param wifiCard AttWifiCard
     */
    private void loadAttWifiRecord(AttWifiCard wifiCard) {
        // Record view: signs the card's date, the current time, deptId, the sign=officeApp literal
        // and uid, then the card's md5key in brackets in place of the sign key, e.g.
        // [clockinDate=C][datetime=T][deptId=D][sign=officeApp][uid=U][K]. Destroying first makes
        // initLoader fetch again.
        getLoaderManager().destroyLoader(LOADER_ID_WIFI_CARD);
        loadingView.setVisibility(View.VISIBLE);
        String clockinDate = wifiCard.getClockinDate();
        String datetime = ReminderUtils.formatDateTime(ReminderUtils.getCurrentTime());
        String src = "[clockinDate=" + clockinDate + "]" +
                "[datetime=" + datetime + "]" +
                "[" + "deptId=" + wifiCard.getDeptId() + "]" +
                "[sign=officeApp]" +
                "[" + "uid=" + wifiCard.getUid() + "]" + "[" + wifiCard.getMd5key() + "]";
        String sign = HashUtil.hash(src);
        String url = FanyaApiUrls.getPunchRecordsUrl(wifiCard.getDeptId(), wifiCard.getUid(), clockinDate, datetime, sign);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_WIFI_CARD, args, new LoaderResultCallback());
    }


    /**
     * 获取当前用户的打卡记录
     */
    private void loadLatestRecord() {
        // Today's records for the signed-in account. recordsLoaded stays false until
        // onRecordListLoaded runs, blocking punches meanwhile, and destroying the loader first
        // makes initLoader fetch again instead of reusing a finished one.
        recordsLoaded = false;
        getLoaderManager().destroyLoader(LOADER_ID_WIFI_CARD);
        loadingView.setVisibility(View.VISIBLE);
        String clockinDate = ReminderUtils.formatDate(ReminderUtils.getCurrentTime());
        String datetime = ReminderUtils.formatDateTime(ReminderUtils.getCurrentTime());
        // Field order in the signed source is fixed: clockinDate, datetime, deptId, sign, uid, and
        // the sign key is appended before hashing.
        String src = "[clockinDate=" + clockinDate + "]" +
                "[datetime=" + datetime + "]" +
                "[" + "deptId=" + AccountManager.getInstance().getAccount().getFid() + "]" +
                "[sign=officeApp]" +
                "[" + "uid=" + AccountManager.getInstance().getAccount().getPuid() + "]";
        String sign = HashUtil.hash(src + ReminderUtils.getSignKey());
        String url = FanyaApiUrls.getPunchRecordsUrl(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getPuid(), clockinDate, datetime, sign);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_WIFI_CARD, args, new LoaderResultCallback());
    }

    /**
     * 查询wifi或者定位打卡状态
     */
    private void queryPunchStatus(String latLng, String wifiMac) {
        // Asks the server whether a WiFi MAC or coordinates count as in range. A non-blank wifiMac
        // wins and latLng is left empty in both the source and the URL; the unused field is still
        // present but empty. With both blank, source and URL are empty strings.
        try {

            String datetime = ReminderUtils.formatDateTime(ReminderUtils.getCurrentTime());
            String deptId = AccountManager.getInstance().getAccount().getFid();
            String src = "";
            if (!StringUtils3.isBlank(wifiMac)) {
                src = "[datetime=" + datetime + "][deptId=" + deptId + "][latLng=]" +
                        "[sign=officeApp][wifiMac=" + wifiMac + "]";
            } else if (!StringUtils3.isBlank(latLng)) {
                src = "[datetime=" + datetime + "][deptId=" + deptId + "][latLng=" + latLng + "]" +
                        "[sign=officeApp][wifiMac=]";
            }
            String sign = HashUtil.hash(src + ReminderUtils.getSignKey());

            String url = "";
            if (!StringUtils3.isBlank(wifiMac)) {
                url = FanyaApiUrls.getPunchStatusUrl(deptId, wifiMac, "", datetime, sign);
            } else if (!StringUtils3.isBlank(latLng)) {
                url = FanyaApiUrls.getPunchStatusUrl(deptId, "", latLng, datetime, sign);
            }

            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            // restartLoader drops any status query still running, so only the latest answer
            // reaches applyNetworkStatus.
            getLoaderManager().restartLoader(LOADER_ID_STATUS, args, new LoaderResultCallback());
        } catch (UnsupportedEncodingException e) {
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the clock timer and the spinner and drops the chosen point; messages already
        // queued on TimerHandler are covered by its weak reference and isFinishing check.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelTimers();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        poiInfo = null;
    }

    /**
     * 释放timer和timerTask
     */
    private void cancelTimers() {
        // Both are cancelled and nulled; a cancelled Timer accepts no new tasks and a cancelled
        // TimerTask cannot be scheduled again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes directly; the permission refusal callback also leaves the page through here.
        finish();
    }


    /**
     * Two posts on the main handler run in order: records reload first, then the WiFi or location
     * state.
     */
    private void refreshAll() {
        delayRefresh(0);//刷新打卡记录
        handler.postDelayed(() -> {//刷新wifi状态
            refreshWifiState();
        }, 0);
    }


    @Override
    protected void onConnectivityChanged() {
        // Each connectivity change reloads records and re-checks the punch state.
        super.onConnectivityChanged();
        refreshAll();
    }

    @Override
    protected void onWifiConnected() {
        super.onWifiConnected();
    }

    @Override
    protected void onWifiDisabled() {
        super.onWifiDisabled();
    }

    @Override
    protected void onWifiDeleted() {
        super.onWifiDeleted();
        // Only records are reloaded here, not the network state.
        delayRefresh(0);//刷新打卡记录
    }

    /**
     * 检查定位权限并刷新状态
     */
    private void checkLocationAndRefresh() {
        // Same permission branches as checkLocationPermission, but a granted permission below API
        // 28 runs refreshWifiState, which also queries status in WiFi mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//如果当前 API >= 28 ,则特殊处理
            if (!ReminderUtils.hasLocationPermission(this)) {//如果没有定位权限,则请求
                requestLocationPermission(false);
            } else {
                requestLocationPermission(true);
            }
        } else if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid(), getPackageName())
                == PermissionChecker.PERMISSION_DENIED_APP_OP) {
            requestLocationPermission(true);
        } else if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid(), getPackageName())
                == PermissionChecker.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
        } else {
            refreshWifiState();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the permission page runs the checks again.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {//请求定位权限页面返回
            checkLocationAndRefresh();
        } else if (requestCode == REQUEST_CODE_LOCATION_MAP) {//选择打卡点
            if (data != null) {
                // The chosen point is shown as not in range until the status query answers through
                // applyLocationStatus.
                poiInfo = data.getParcelableExtra("poiInfo");
                if (poiInfo != null) {
                    locationTextView.setText(String.format(getResources().getString(R.string.not_enter_attendance_range), poiInfo.name));
                    if (ReminderUtils.isLocationPunch(this)) {//当前处于地点打卡
                        updateLocationPunchUi();
                    }
                    queryPunchStatus(ReminderUtils.getPoiLatLng(poiInfo), "");
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {//打卡拍照返回
            // Camera return: only optMode 1 with at least one image URI is used; the first URI is
            // resolved to a file path, decoded and placed in the photo dialog.
            if (data != null && photoHelper != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
                    List<Uri> list = jCameraResult.getImageUris();
                    if (list != null && !list.isEmpty()) {
                        String path = photoHelper.getPhotoPath(WiFiPunchMainActivity.this, list.get(0).toString());
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        photoDialog.setPhoto(bitmap);
                    }
                }
            }

        }
    }

    /**
     * Asks through PermissionHelper; a grant refreshes the punch state and a refusal leaves the
     * page. needToSettings and whether the device runs API 28 or later are passed through.
     */
    private void requestLocationPermission(boolean needToSettings) {
        PermissionHelper.requestPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                getResources().getString(R.string.permission_get_location),
                1,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onGranted(String permission) {
                        refreshWifiState();
                    }

                    @Override
                    public void onRefused() {
                        onBackPressed();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P, needToSettings);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果数组为空
        if (requestCode == 1 && grantResults.length > 0) {
            // requestCode 1 here is REQUEST_CODE_LOCATION_PERMISSION, and an empty result array is
            // skipped. A grant refreshes; a denial on API 28 or later goes back to
            // PermissionHelper, while older versions do nothing further.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshWifiState();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//如果当前 API >= 28 ,则特殊处理
                    if (!ReminderUtils.hasLocationPermission(this)) {
                        requestLocationPermission(false);
                    } else {
                        requestLocationPermission(true);
                    }
                }
            }
        }
    }


    /**
     * Static with a weak reference so queued clock messages do not hold the activity; a message is
     * dropped once the activity is gone or finishing. delayRefresh and refreshAll also post
     * runnables on it, which do not pass through handleMessage.
     */
    private static class TimerHandler extends Handler {
        private WeakReference<WiFiPunchMainActivity> activityRef;

        TimerHandler(WiFiPunchMainActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WiFiPunchMainActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                String time = (String) msg.obj;
                activity.timerTextView.setText(time);
            }
        }
    }


    /**
     * A new instance per request. onCreateLoader builds a DataLoader from the args Bundle carrying
     * apiUrl and attaches loaderCompleteListener for parsing; onLoadResult routes the parsed
     * Result by loader id.
     */
    private class LoaderResultCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(WiFiPunchMainActivity.this, args);
            loader.setOnCompleteListener(loaderCompleteListener);
            return loader;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader loader, Object data) {
            onLoadResult((Loader<Result>) loader, (Result) data);
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            // Destroying first lets the next initLoader with the same id start a new request.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ID_WIFI_CARD:
                    onRecordListLoaded(result);
                    loadingView.setVisibility(View.GONE);
                    break;
                case LOADER_ID_PUNCH_RECORDS:
                    onLatestRecordLoaded(result);
                    loadingView.setVisibility(View.GONE);
                    break;
                case LOADER_ID_STATUS:
                    // Status queries leave loadingView unchanged.
                    applyNetworkStatus(result.getStatus());
                    break;
                case LOADER_ID_PUNCH:
                    onPunchResult(result);
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
