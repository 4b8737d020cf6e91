/*
 * Static helpers for Wi-Fi and location check-in: date formatting, network and location checks,
 * weekday repeat labels, reminder notifications, and the strings that request signatures are built
 * from. Reminder settings and each account's last check-in time are kept in the private
 * "wifi_punch" preferences, which updateRemindAlarm and canPunch read back. updateRemindAlarm
 * should run after the open flag or the start and end times change, because it rebuilds both
 * alarms from what is stored. isAutoPunching is a plain static flag that all callers share.
 */
package com.elnoren.mobile.wifi.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.content.pm.PackageManager;
import android.Manifest;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.mobile.wifi.bean.WiFiBean;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.bean.WeekBean;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * wifi 打卡与签到提醒的工具方法
 */
public class ReminderUtils {

    private static final String PREFS = "wifi_punch";
    private static final String CHANNEL_ID = "wifi_remind";
    /**
     * 请求签名所用的密钥；首次提交中没有它的值
     */
    private static final String SIGN_KEY = "";

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so the same preferences file is reached from any activity
        // or service context.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSignKey() {
        return SIGN_KEY;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static String format(String pattern, long time) {
        // Builds a new SimpleDateFormat on every call, because that class is not thread-safe; the
        // default locale and time zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * 提醒时间，如 7:05
     */
    public static String formatRemindTime(long time) {
        return format("H:mm", time);
    }

    public static String formatMac(String mac) {
        // Only trims; null becomes "", so callers never get null.
        return mac == null ? "" : mac.trim();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // True whenever the Wi-Fi radio is on, even when no network is joined; compare
        // isWifiAvailable.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when the active network is connected and is of Wi-Fi type; Wi-Fi that is
        // switched on but not in use, or a mobile network, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---- 签到提醒设置 ----

    public static boolean isRemindOpen(Context context) {
        return prefs(context).getBoolean("remindOpen", false);
    }

    public static void setRemindOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean("remindOpen", open).apply();
    }

    public static boolean isRemindRead(Context context) {
        return prefs(context).getBoolean("remindRead", false);
    }

    public static void setRemindRead(Context context, boolean read) {
        prefs(context).edit().putBoolean("remindRead", read).apply();
    }

    public static boolean hasRemindPermission(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also false when the notification service is unavailable; this reads the app-level switch
        // only.
        return manager != null && manager.areNotificationsEnabled();
    }

    public static void saveStartTime(Context context, String time) {
        // parseTime expects "hour,minute", e.g. "8,30"; any other form falls back to the default
        // hour when the alarm is scheduled.
        prefs(context).edit().putString("startTime", time).apply();
    }

    public static void saveEndTime(Context context, String time) {
        prefs(context).edit().putString("endTime", time).apply();
    }

    public static String getStartTime(Context context) {
        return prefs(context).getString("startTime", "");
    }

    public static String getEndTime(Context context) {
        return prefs(context).getString("endTime", "");
    }

    /**
     * 按设置重新排上下班提醒闹钟：关闭时取消，打开时排下一次的上班和下班时间
     */
    public static void updateRemindAlarm(Context context) {
        // Both alarms are cancelled first, so turning reminders off or changing a time never
        // leaves an old alarm behind.
        AlarmScheduler.cancelClock(context, AlarmScheduler.START_CLOCK_ID);
        AlarmScheduler.cancelClock(context, AlarmScheduler.END_CLOCK_ID);
        if (!isRemindOpen(context)) {
            return;
        }
        // When nothing valid is stored, start defaults to 6:00 and end to 18:00.
        int[] start = parseTime(getStartTime(context), 6);
        int[] end = parseTime(getEndTime(context), 18);
        // timeOfDay gives today's date at that hour and minute, even if the time has already
        // passed.
        AlarmScheduler.scheduleClock(context, 0, timeOfDay(start[0], start[1]), AlarmScheduler.START_CLOCK_ID);
        AlarmScheduler.scheduleClock(context, 0, timeOfDay(end[0], end[1]), AlarmScheduler.END_CLOCK_ID);
    }

    /**
     * "8,30" gives {8, 30}, and blank or comma-free input gives {defaultHour, 0}. Only the first
     * two parts are read, and a non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int[] parseTime(String value, int defaultHour) {
        if (!StringUtils3.isBlank(value) && value.contains(",")) {
            String[] t = value.split(",");
            return new int[]{Integer.parseInt(t[0]), Integer.parseInt(t[1])};
        }
        return new int[]{defaultHour, 0};
    }

    private static long timeOfDay(int hour, int minute) {
        // Milliseconds are not reset, so the result keeps the current millisecond fraction.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---- 重复周期 ----

    /**
     * 周一到周日，weekFlag 同 Calendar.DAY_OF_WEEK
     */
    public static List<WeekBean> getWeekList(Context context) {
        // The names array must hold at least seven entries in Monday-first order, because they are
        // matched to flags by index.
        String[] names = context.getResources().getStringArray(R.array.wifi_week_names);
        // In Calendar, MONDAY is 2 and SUNDAY is 1, so the list order differs from the numeric
        // flag order.
        int[] flags = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        List<WeekBean> weeks = new ArrayList<>();
        for (int i = 0; i < flags.length; i++) {
            weeks.add(new WeekBean(names[i], flags[i]));
        }
        return weeks;
    }

    public static List<WeekBean> getWeeksByRepeat(Context context, String repeat) {
        List<WeekBean> result = new ArrayList<>();
        if (StringUtils3.isBlank(repeat)) {
            return result;
        }
        // Each comma-separated flag is matched against the week list, so "2,4" gives Monday then
        // Wednesday. Results follow the order in repeat, a flag given twice adds its day twice,
        // and unknown flags are dropped.
        for (String flag : repeat.split(",")) {
            for (WeekBean bean : getWeekList(context)) {
                // Flags are compared as decimal strings after trimming, so " 2" matches but "02"
                // does not.
                if (String.valueOf(bean.getWeekFlag()).equals(flag.trim())) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    public static List<WeekBean> getWorkingDayWeeks(Context context) {
        // The working_day_text string is used here as a flag list, and in formatRepeatLabel as the
        // stored repeat value it is compared with.
        return getWeeksByRepeat(context, context.getString(R.string.working_day_text));
    }

    public static List<WeekBean> getEveryDayWeeks(Context context) {
        return getWeekList(context);
    }

    /**
     * 重复周期的显示文字；空值为工作日
     */
    public static String formatRepeatLabel(Context context, String repeat) {
        if (StringUtils3.isBlank(repeat) || repeat.equals(context.getString(R.string.working_day_text))) {
            return context.getString(R.string.every_working_day);
        }
        if (repeat.equals(context.getString(R.string.every_day_text))) {
            return context.getString(R.string.every_day);
        }
        // Other values become the matching day names joined by commas; for example "2,7" gives the
        // Monday and Saturday names. If no flag matches, the result is "".
        StringBuilder names = new StringBuilder();
        for (WeekBean bean : getWeeksByRepeat(context, repeat)) {
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(bean.getName());
        }
        return names.toString();
    }

    public static String getRepeatText(Context context, String repeat) {
        return formatRepeatLabel(context, repeat);
    }

    // ---- 通知 ----

    public static void notifyRemind(Context context, RemindInfo remindInfo) {
        // Here the reminder's title serves as both the notification title and its text.
        notify(context, remindInfo, remindInfo.getTitle());
    }

    public static void notifyRemindNoWifi(Context context, RemindInfo remindInfo) {
        // The title still comes from remindInfo; only the body text is replaced.
        notify(context, remindInfo, context.getString(R.string.wifi_remind_no_wifi));
    }

    private static void notify(Context context, RemindInfo remindInfo, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android O. Creating a channel again with the same id is
        // allowed, so this runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.wifi_remind_settings), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        // The remind id, cast to int, is both the request code and the notification id. A later
        // reminder with the same id therefore replaces both the pending intent and the
        // notification already shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) remindInfo.getRemindId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.icon_cxcall_logo)
                .setContentTitle(remindInfo.getTitle())
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify((int) remindInfo.getRemindId(), builder.build());
    }

    // ---- 考勤记录 ----

    public static String formatFullDate(long time) {
        return format("yyyy年M月d日", time);
    }

    public static String formatCalendarTitle(long time) {
        return format("yyyy年M月", time);
    }

    public static String formatYearMonth(long time) {
        return format("yyyy-MM", time);
    }

    public static String currentYearMonth() {
        return formatYearMonth(getCurrentTime());
    }

    private static String monthLabel(Context context, CalendarDay day, int offset) {
        // Cloned so that adding months leaves the CalendarDay's own calendar unchanged.
        Calendar calendar = (Calendar) day.getCalendar().clone();
        calendar.add(Calendar.MONTH, offset);
        // MONTH is zero-based, hence the +1. For a January day, offset -1 rolls back into December
        // of the previous year and gives 12.
        return context.getString(R.string.wifi_month_label, calendar.get(Calendar.MONTH) + 1);
    }

    public static String getPrevMonthLabel(Context context, CalendarDay day) {
        return monthLabel(context, day, -1);
    }

    public static String getNextMonthLabel(Context context, CalendarDay day) {
        return monthLabel(context, day, 1);
    }

    /**
     * 分享某天的考勤记录
     */
    public static void shareRecord(Context context, Account account, String date) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.wifi_share_record, account.getName(), date));
        // The shared text holds the account name and the given date; the chooser is titled with
        // the punch-record string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.wifi_punch_record)));
    }

    // ---- 打卡 ----

    /**
     * 自动打卡进行中
     */
    public static boolean isAutoPunching;
    /**
     * 两次打卡的最短间隔
     */
    private static final long PUNCH_INTERVAL = 60 * 1000;

    public static String formatClockTime(long time) {
        return format("HH:mm:ss", time);
    }

    /**
     * {设备标识, 型号, 系统版本}
     */
    public static String[] getDeviceInfo() {
        // Returned in this order: fingerprint, model, then "Android " followed by the release
        // string.
        return new String[]{Build.FINGERPRINT, Build.MODEL, "Android " + Build.VERSION.RELEASE};
    }

    public static boolean hasLocationPermission(Context context) {
        // Only coarse location is checked.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Any connected network counts, whatever its type.
        return info != null && info.isConnected();
    }

    /**
     * 连着 wifi 时按 wifi 考勤
     */
    public static boolean isWifiPunch(Context context) {
        return isWifiAvailable(context);
    }

    /**
     * 用移动网络时按地点考勤
     */
    public static boolean isLocationPunch(Context context) {
        // Any connected network that is not Wi-Fi selects location check-in. With no connection at
        // all, both this and isWifiPunch are false.
        return isNetworkAvailable(context) && !isWifiAvailable(context);
    }

    public static WiFiBean getConnectedWifi(Context context) {
        WiFiBean bean = new WiFiBean();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null) {
            String ssid = info.getSSID();
            // The system reports a readable SSID wrapped in double quotes; "\"Office\"" becomes
            // Office, and unquoted values are kept as they are.
            bean.setWifiName(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid);
            bean.setWifiMacAddress(formatMac(info.getBSSID()));
        }
        // With no connection info, the bean is returned with its fields unset.
        return bean;
    }

    public static String getWifiName(WiFiBean bean) {
        // Returns "" instead of null when the bean or its name is missing.
        return bean == null || bean.getWifiName() == null ? "" : bean.getWifiName();
    }

    public static String getWifiMac(WiFiBean bean) {
        return bean == null ? "" : bean.getWifiMacAddressString();
    }

    public static boolean isLocationValid(BDLocation location) {
        // Only network, GPS and offline fixes count; any other location type is treated as
        // invalid.
        return location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeOffLineLocation);
    }

    /**
     * "经度,纬度"
     */
    public static String getLocationLatLng(BDLocation location) {
        // Longitude comes first, e.g. "120.1,30.2"; an invalid fix gives "".
        return isLocationValid(location) ? location.getLongitude() + "," + location.getLatitude() : "";
    }

    public static String getPoiLatLng(PoiInfo poiInfo) {
        // Uses the same longitude-first order as getLocationLatLng.
        return poiInfo == null || poiInfo.location == null ? "" : poiInfo.location.longitude + "," + poiInfo.location.latitude;
    }

    public static String getLocationAddress(BDLocation location) {
        return location == null || location.getAddrStr() == null ? "" : location.getAddrStr();
    }

    public static String getLocationName(BDLocation location, Context context) {
        if (location != null && location.getPoiList() != null && !location.getPoiList().isEmpty()) {
            // The first nearby POI name is preferred. Without POIs the address is used, and ""
            // when the address is missing too.
            return location.getPoiList().get(0).getName();
        }
        return getLocationAddress(location);
    }

    public static void saveLastPunchTime(Context context, String puid, long time) {
        // Stored per puid, so each account on one device is limited separately.
        prefs(context).edit().putLong("lastPunch_" + puid, time).apply();
    }

    /**
     * 距上次打卡不到一分钟不能再打
     */
    public static boolean canPunch(Context context, String puid) {
        // With no stored time, the default 0 makes the gap huge and the first check-in passes. For
        // example, a last check-in at 10:00:00 and now 10:00:30 give 30000 ms, which is under
        // 60000, so the result is false. Using abs also blocks a stored time that lies up to a
        // minute ahead of the clock.
        return Math.abs(getCurrentTime() - prefs(context).getLong("lastPunch_" + puid, 0)) >= PUNCH_INTERVAL;
    }

    public static String buildPunchSignSource(String address, int automatic, String datetime, String deptId, int duty,
                                              String equipment, String msign, String lngLat, String uid, int wifiId,
                                              String wifiMac, String wifiName) {
        // Each pair is wrapped as [key=value], with keys in ascending alphabetical order and the
        // constant sign=officeApp between msign and uid. lngLat is placed before msign even though
        // the parameters list msign first. Null values appear as the text "null".
        return "[address=" + address + "][automatic=" + automatic + "][datetime=" + datetime + "][deptId=" + deptId
                + "][duty=" + duty + "][equipment=" + equipment + "][lngLat=" + lngLat + "][msign=" + msign
                + "][sign=officeApp][uid=" + uid + "][wifiId=" + wifiId + "][wifiMac=" + wifiMac + "][wifiName=" + wifiName + "]";
    }

    public static String buildPhotoPunchSignSource(String address, int automatic, String datetime, String deptId, int duty,
                                                   String equipment, String msign, String lngLat, String uid, int wifiId,
                                                   String wifiMac, String wifiName, String attr, String objectId) {
        // attr and objectId are put in front of the plain check-in string, not sorted into it.
        return "[attr=" + attr + "][objectId=" + objectId + "]"
                + buildPunchSignSource(address, automatic, datetime, deptId, duty, equipment, msign, lngLat, uid, wifiId, wifiMac, wifiName);
    }

    public static String buildRepunchSignSource(String address, String datetime, String deptId, String equipment, String msign,
                                                int duty, int id, String lngLat, String uid, int wifiId, String wifiMac, String wifiName) {
        // Same layout as buildPunchSignSource, except that automatic is replaced by id, which sits
        // between equipment and lngLat. duty and msign come earlier in the parameters than they do
        // in the string.
        return "[address=" + address + "][datetime=" + datetime + "][deptId=" + deptId + "][duty=" + duty
                + "][equipment=" + equipment + "][id=" + id + "][lngLat=" + lngLat + "][msign=" + msign
                + "][sign=officeApp][uid=" + uid + "][wifiId=" + wifiId + "][wifiMac=" + wifiMac + "][wifiName=" + wifiName + "]";
    }

    public static String buildPhotoRepunchSignSource(String address, String datetime, String deptId, String equipment, String msign,
                                                     int duty, int id, String lngLat, String uid, int wifiId, String wifiMac,
                                                     String wifiName, String attr, String objectId) {
        // The same prefix as in buildPhotoPunchSignSource.
        return "[attr=" + attr + "][objectId=" + objectId + "]"
                + buildRepunchSignSource(address, datetime, deptId, equipment, msign, duty, id, lngLat, uid, wifiId, wifiMac, wifiName);
    }

    /**
     * 分享的考勤页地址
     */
    public static String getShareContent() {
        return FanyaApiUrls.OFFICE_URL + "clockin/share";
    }

    public static void shareWifiPunch(Context context, Account account, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // account must not be null, because its name fills the share text along with content.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.wifi_share_punch, account.getName(), content));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.wifi_punch)));
    }
}
