/*
 * Keeps local to-do records, their reminder alarms and server sync in step. Each change is written
 * through ScheduleDbHelper first. Then, depending on the write result and the record's remind and
 * done flags, an exact wake-up alarm is set or cancelled, and when the network is up the change is
 * handed to ScheduleSync. A per-record doType value tracks pending sync work: updateSchedule turns
 * 0 into 2, removeSchedule marks server-known records 3, and insertSchedule forces 0. Alarms are
 * broadcast PendingIntents to ScheduleAlarmReceivr whose request code is the record's cid, so
 * setAlarm and cancelAlarm address the same alarm for one record.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.fanzhou.util.Http;

import java.util.List;

public class ScheduleManager {

	public Context context;
	public ScheduleDbHelper dbHelper;
	private ScheduleManager(Context context){
		this.context = context;
		this.dbHelper = ScheduleDbHelper.getInstance(this.context);
	}
	
	/**
	 * Returns a new manager on every call; nothing is cached at this level.
	 */
	public static ScheduleManager getInstance(Context context){
		ScheduleManager sm = new ScheduleManager(context);
		return sm;
	}

	/**
	 * 保存待办数据
	 */
	public ScheduleInfo saveSchedule(Context context, ScheduleInfo scheduleInfo){
		// The returned cid is written onto the object even when it is -1; the checks below treat
		// -1 as a failed insert and then skip both the alarm and the upload.
		int cid = dbHelper.insertSchedule(scheduleInfo);
		scheduleInfo.setCid(cid);
		// A remind time of 0 means no reminder; setAlarm also drops any time already in the past.
		if(cid != -1 && scheduleInfo.getRemindState() == 1 && scheduleInfo.getRemindtime() != 0){
			setAlarm(scheduleInfo);
		}
		if(cid != -1 && Http.isNetworkAvailable(context)) { //添加待办成功后，开始同步到网络
			//sid=0 本地添加待办所以sid为0,
			if (scheduleInfo.getSid() == 0) {
				// Records pulled from the server arrive here with their sid already set, so only
				// sid 0 records are uploaded; pullData relies on this to avoid echoing server data
				// back.
				ScheduleSync.uploadSchedule(context, scheduleInfo);
			}
		}
		return scheduleInfo;
	}
	
	/**
	 * 插入待办数据，只用于本地存数据
	 */
	public ScheduleInfo insertSchedule(Context context, ScheduleInfo scheduleInfo){
		int cid = dbHelper.insertSchedule(scheduleInfo);
		scheduleInfo.setCid(cid);
		// Forces doType 0 right after the insert, so a later updateSchedule, which only acts on
		// doType 0, marks this record as modified (2).
		dbHelper.updateDoType(cid,0);
		if(cid != -1 && scheduleInfo.getRemindState() == 1 && scheduleInfo.getRemindtime() != 0){
			setAlarm(scheduleInfo);
		}
		return scheduleInfo;
	}

	/**
	 * 根据cid删除本地待办
	 */
	public boolean removeSchedule(Context context,ScheduleInfo scheduleInfo){
		//取消闹钟
		cancelAlarm(scheduleInfo);

		//数据库中待办的doType
		int doType = dbHelper.getDoType(scheduleInfo.getCid());
		// A record with no sid and doType 1 never reached the server and is deleted outright. A
		// server-known record is kept with doType 3 as a pending deletion and is deleted remotely
		// at once when online. A record with sid 0 and any other doType matches neither branch and
		// stays in the table.
		if(scheduleInfo != null && scheduleInfo.getSid() == 0 && doType == 1){ //本地添加的待办，从数据库中删除
			dbHelper.deleteSchedule(scheduleInfo.getCid());
		}else if(scheduleInfo != null && scheduleInfo.getSid() != 0){
			dbHelper.updateDoType(scheduleInfo.getCid(),3);
			if(Http.isNetworkAvailable(context)) {
				ScheduleSync.deleteSchedule(context, scheduleInfo);
			}
		}
		return true;
	}

	/**
	 * 根据服务器生成的sid删除待办
	 */
	public boolean deleteByServerId(Context context,ScheduleInfo scheduleInfo){
		cancelAlarm(scheduleInfo);
			 dbHelper.deleteBySid(scheduleInfo.getSid());
		return true;
	}
	
	/**
	 * 根据id更新待办
	 */
	public void updateSchedule(ScheduleInfo scheduleInfo){
		int result = dbHelper.updateSchedule(scheduleInfo);

		//根据cid判断是否需要向服务器同步修改记录
		int doType = dbHelper.getDoType(scheduleInfo.getCid());
		// Only a synced record (doType 0) becomes 2; a record already marked 1 or 2 keeps its
		// mark, so a new record is not turned into an edit.
		if(scheduleInfo != null && doType == 0) {
			dbHelper.updateDoType(scheduleInfo.getCid(),2);
			//向服务器端发送修改记录
			if(Http.isNetworkAvailable(context)){
				ScheduleSync.updateSchedule(context,scheduleInfo);
			}
		}

		// The alarm follows the saved state: it is set when reminding is on and the to-do is not
		// done, otherwise it is cancelled, so finishing a to-do clears its pending alarm.
		if(result != -1){
			if(scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0){
				setAlarm(scheduleInfo);
			}else{
				cancelAlarm(scheduleInfo);
			}
		}
	}

	/**
	 * 根据cid更新待办,用在同步功能启用后,主要用来更新提醒闹钟
	 */
	public void updateAlarm(ScheduleInfo scheduleInfo){
		// Applies the same alarm rule as updateSchedule but leaves doType alone, so changes pulled
		// from the server are not queued to be sent back.
		int result = dbHelper.updateSchedule(scheduleInfo);
		if(result != -1){
			if(scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0){
				setAlarm(scheduleInfo);
			}else{
				cancelAlarm(scheduleInfo);
			}
		}
	}
	
	/**
	 * 修改待办完成状态
	 */
	public void setDoneState(ScheduleInfo scheduleInfo, int donestate){
		int result = dbHelper.updateDoneState(scheduleInfo, donestate);
		if(result != -1){
			// 未完成->加闹钟
			if(donestate == 0){
				// Re-arming happens only when reminding is on; setAlarm still ignores remind times
				// that have passed.
				if(scheduleInfo.getRemindState() == 1){
					setAlarm(scheduleInfo);
				}
			// 完成->删闹钟
			}else{
				cancelAlarm(scheduleInfo);
			}
		}else{
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void refreshByHappenTime(String happentime){
		// Because alarms are keyed by cid, setting one again for the same record replaces the
		// earlier alarm rather than adding a second one.
		scheduleRemindAlarms(dbHelper.querySchedules(0, "happentime", happentime));
	}

	public void rescheduleHappenTime(){
		List<ScheduleInfo> schedules = dbHelper.queryAllSchedules(0, "happentime");
		// Cancelling first clears alarms whose records no longer qualify; only future reminders
		// are then armed again.
		cancelAlarms(schedules);
		scheduleRemindAlarms(schedules);
	}

	public void scheduleRemindAlarms(List<ScheduleInfo> remindSchedules){
		for (ScheduleInfo remindSchedule : remindSchedules) {
			if(remindSchedule.getRemindState() == 1 && remindSchedule.getRemindtime() > System.currentTimeMillis()){
				setAlarm(remindSchedule);
			}
		}
	}
	
	public void cancelAlarms(List<ScheduleInfo> remindSchedules){
		for (ScheduleInfo remindSchedule : remindSchedules) {
			cancelAlarm(remindSchedule);
		}
	}

	/**
	 * Turning the reminder on arms the alarm regardless of done state, unlike updateSchedule.
	 */
	public void setRemindStatus(ScheduleInfo scheduleInfo, int remindStatus){
		int result = dbHelper.updateRemindState(scheduleInfo, remindStatus);
		if(result != -1){
			// 提醒打开->加闹钟
			if(remindStatus == 1){
				setAlarm(scheduleInfo);
			// 提醒关闭->删闹钟
			}else{
				cancelAlarm(scheduleInfo);
			}
		}else{
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void setAlarm(ScheduleInfo scheduleInfo){
		try {
			long timeMilis = scheduleInfo.getRemindtime();
			if(timeMilis > System.currentTimeMillis()){
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(context, ScheduleAlarmReceivr.class);
				// Lets the broadcast reach the receiver even if the app has been stopped.
				i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				i.putExtra("scheduleRemindId", scheduleInfo.getCid());
				// The request code is the cid, for example 7. cancelAlarm rebuilds an intent for
				// the same receiver with code 7, and since extras do not take part in
				// PendingIntent matching, it finds this alarm.
				PendingIntent pi = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), i, PendingIntent.FLAG_IMMUTABLE);
				// From API 19 plain set may be batched or deferred, so setExact is used to fire at
				// the stated time.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					am.setExact(AlarmManager.RTC_WAKEUP, timeMilis, pi);
				}else{
					am.set(AlarmManager.RTC_WAKEUP, timeMilis, pi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancelAlarm(ScheduleInfo scheduleInfo){
		try {
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent i = new Intent(context, ScheduleAlarmReceivr.class);
	        PendingIntent pi = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), i, PendingIntent.FLAG_IMMUTABLE);
	        am.cancel(pi);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
