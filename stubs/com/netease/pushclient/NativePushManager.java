// Replacement for the push client's local alarms (outside code that can't be had here): an alarm
// is scheduled with AlarmManager and, when due, delivers its title, text and ext to the app's push
// receiver as a push would. It needs PushManager.init first.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NativePushManager {
	private static class Alarm {
		NotifyMessage msg = new NotifyMessage();
		long triggerAt;
		long interval;
	}

	private static final Map<String, Alarm> alarms = new HashMap<String, Alarm>();

	public static boolean newAlarm(String alarmId, String title, String msg, String ext) {
		if (PushManager.sContext == null) {
			return false;
		}
		Alarm alarm = new Alarm();
		alarm.msg.mTitle = title;
		alarm.msg.mMsg = msg;
		alarm.msg.mExt = ext;
		alarms.put(alarmId, alarm);
		return true;
	}

	/**
	 * Every day at hour:minute in the given time zone.
	 */
	public static void setAlarmTime(String alarmId, int hour, int minute, String timeZone) {
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		schedule(alarmId, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
	}

	public static void setOnceLater(String alarmId, int seconds) {
		schedule(alarmId, System.currentTimeMillis() + seconds * 1000L, 0);
	}

	public static void setOnceUnixtime(String alarmId, long ms) {
		schedule(alarmId, ms, 0);
	}

	private static void schedule(String alarmId, long triggerAt, long interval) {
		Alarm alarm = alarms.get(alarmId);
		if (alarm != null) {
			alarm.triggerAt = triggerAt;
			alarm.interval = interval;
		}
	}

	/**
	 * Hands a scheduled alarm to AlarmManager; false for an unknown alarm or one with no time set.
	 */
	public static boolean startAlarm(String alarmId) {
		Alarm alarm = alarms.get(alarmId);
		if (alarm == null || alarm.triggerAt == 0) {
			return false;
		}
		Context context = PushManager.sContext;
		Intent intent = alarm.msg.putTo(new Intent(PushClientReceiver.ACTION_MESSAGE)
				.setPackage(context.getPackageName()));
		PendingIntent operation = PendingIntent.getBroadcast(context, alarmId.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarm.interval > 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarm.triggerAt, alarm.interval, operation);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, alarm.triggerAt, operation);
		}
		return true;
	}
}
