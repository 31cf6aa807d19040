/*
 * Schedules a local notification from a JSON argument. It creates an alarm with the given id,
 * title, msg and ext, sets when it fires by type, and then starts it. Timing is set and start is
 * called only after the alarm was created. Each failure is sent as NATIVE_PUSH_ERROR, and the call
 * always returns null.
 */
package com.n163.ane.push;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.pushclient.NativePushManager;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 本地推送
 */
public class NativePushFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String params = args[0].getAsString();
			// A quoted argument is a JSON string holding the JSON, read as one, so what it escapes
			// comes back as it was. For example "{\"a\":1}" becomes {"a":1}.
			if( params.startsWith("\"") )
				params = (String) new JSONTokener(params).nextValue();
			JSONObject json = new JSONObject(params);
			// getString and getInt throw when a key is absent, so alarmID, title, msg, ext and
			// type are all required, even when ext is not used.
			String alarmID = json.getString("alarmID");
			String title = json.getString("title");
			String msg = json.getString("msg");
			String ext = json.getString("ext");
			int type = json.getInt("type");
			
			if( !NativePushManager.newAlarm(alarmID, title, msg, ext) )
			{
				context.dispatchStatusEventAsync("NATIVE_PUSH_ERROR", "newAlarm fail");
			}else
			{
				// Type 1 uses hour and minute, 2 uses a delay in seconds, and 3 uses ms. Any other
				// type sets no time, but the alarm is still started.
				switch( type )
				{
					//周期推送
					case 1:
						{
							int hour = json.getInt("hour");
							int minute = json.getInt("minute");
							// The hour and minute are read in the GMT+8 zone, not the device's
							// zone. For example, hour 20 and minute 30 mean 20:30 GMT+8.
							NativePushManager.setAlarmTime(alarmID, hour, minute, "GMT+8");
						}
						break;
					case 2:
						//延迟若干秒后推送
						{
							int second = json.getInt("second");
							NativePushManager.setOnceLater(alarmID, second);
						}
						break;
					//指定时间推送
					case 3:	
						{
							long ms  = json.getLong("ms");
							NativePushManager.setOnceUnixtime(alarmID, ms);
						}
						break;
				}
				if( !NativePushManager.startAlarm(alarmID) )
				{
					context.dispatchStatusEventAsync("NATIVE_PUSH_ERROR", "startAlarm fail");
				}
			}
		} catch (Throwable e) {
			context.dispatchStatusEventAsync("NATIVE_PUSH_ERROR", NeteaseUtils.exception2String(e));
		}
		return null;
	}

}
