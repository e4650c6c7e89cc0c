/*
 * Schedules a repeating wake-up broadcast to CallAlarm at the next full hour and every hour after,
 * each time the service is started, and cancels it when the service is destroyed. Both places
 * build an equal PendingIntent (same target, request code 1), so the cancel matches the scheduled
 * alarm.
 */
package com.velritia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

/**
 * 
 * 开启闹钟服务类，每次开启定时闹钟服务
 * 
 */
public class mService1 extends Service {
	/**
	 * Replaced on every start; only used to read the current second and minute.
	 */
	Calendar c = Calendar.getInstance();
	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Intent intent1 = new Intent(getApplicationContext(), CallAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 1, intent1, 0);
		/* 每隔1小时发送一次报时广播 */
		
		c = Calendar.getInstance();
		int mSecond = c.get(Calendar.SECOND);
		// At 10:25:40 the delay is (60-40)*1000 + 60000*(60-25-1) = 20 s + 34 min, firing at
		// 11:00:00, ignoring milliseconds.
		int mMinute = c.get(Calendar.MINUTE);
		AlarmManager am = (AlarmManager) getSystemService(
				ALARM_SERVICE);
		// Clears any alarm from an earlier start before setting the new one.
		am.cancel(sender);
		/**
		 * AlarmManager  .RTC_WAKEUP   绝对时间闹钟
		 * System.currentTimeMillis() 获取本地时间
		 * (60-mSecond)*1000  触发闹钟时间-当前时间的秒数
		 * 60*1000*(60-mMinute-1) 计算分钟
		 * AlarmManager.INTERVAL_HOUR 设置每多久响一次
		 * sender  报时闹钟
		 */
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (60 - mSecond) * 1000 + 60 * 1000 * (60 - mMinute - 1),
				AlarmManager.INTERVAL_HOUR, sender);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(getApplicationContext(), CallAlarm.class);
		// 后一个1是requestCode，由于Intent的filterEquals的结果的影响，设置不同的requestCode可重复开启Alarm
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 1, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(
				ALARM_SERVICE);
		// Stops the hourly broadcasts once the service ends.
		am.cancel(sender);
	}
}
