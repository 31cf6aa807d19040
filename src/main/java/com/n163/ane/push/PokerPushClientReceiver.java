/*
 * Handles push client callbacks. A new device id is sent to the game as GET_DEV_ID_SUCCESS. A
 * notify message is shown as a system notification, and when the app is running it is also sent as
 * RECEIVE_PUSH_MESSAGE. A static Random shared by all calls supplies notification ids when the
 * message's ext gives none.
 */
package com.n163.ane.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.n163.ane.NeteaseExtension;
import com.n163.ane.NeteaseUtils;
import com.netease.push.utils.AppInfo;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

import org.json.JSONObject;

public class PokerPushClientReceiver extends PushClientReceiver
{

	/**
	 * It is seeded once from the clock when the class loads, so ids differ between runs.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	@Override
	public void onGetNewDevId(Context context, String devId )
	{
		// TextUtils.isEmpty is true for both null and an empty string, so neither is sent on.
		if (!TextUtils.isEmpty(devId))
		{
			Log.i(NeteaseExtension.TAG, context.getPackageName()+"onGetToken:"+devId);
			NeteaseExtension.context.dispatchStatusEventAsync("GET_DEV_ID_SUCCESS", devId);
		}
	}
	
	@Override
	public void onReceiveNotifyMessage(Context context, NotifyMessage msg)
	{
		Log.d(NeteaseExtension.TAG, "onReceiveNotifyMessage:" + msg);
		// A message whose title and body are both empty is dropped before any display setting is
		// checked.
		if (msg.mTitle.length() == 0 && msg.mMsg.length() == 0)
		{
			Log.i(NeteaseExtension.TAG, "abandon msg");
			return;
		}
		// 根据设置判断消息是否可以显示
		if (forceShowMsgOnFront || canMsgShow(context))
		{
			// 获取appInfo，appInfo包含了app的用户设置
			AppInfo appInfo = PushSetting.getAppInfo(context);
			// Without stored settings, a default AppInfo for this package is used, so the
			// notification is still shown.
			if (appInfo == null)
			{
				appInfo = new AppInfo(context.getPackageName());
			}
			notify(context, msg, appInfo);
			// The notification is posted either way; the game event is sent only while the app is
			// running.
			if( NeteaseUtils.isRunning(context) )
			{
				//向游戏侧派发事件
				JSONObject json = new JSONObject();
				try {
					json.put("title", msg.mTitle);
					json.put("msg", msg.mMsg);
					json.put("ext", msg.mExt);
					String ret = json.toString();
					Log.i(NeteaseExtension.TAG, "receiveMsg:"+ret);
					NeteaseExtension.context.dispatchStatusEventAsync("RECEIVE_PUSH_MESSAGE", ret);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} else
		{
			// isBackground is called only for this log line.
			Log.i(NeteaseExtension.TAG, "abandon msg coz background:" + isBackground(context) + " canshow:"
					+ canMsgShow(context));
		}
	}

	/**
	 * 发送一条通知消息
	 * 
	 * @param context
	 * @param msg
	 *            消息内容
	 * @param appInfo
	 *            app的配置
	 */
	@SuppressWarnings("deprecation")
	protected void notify(Context context, final NotifyMessage msg, AppInfo appInfo)
	{
		Log.d(NeteaseExtension.TAG, "notify Message:" + msg + " appInfo:" + appInfo);
		// With no message or settings, nothing is posted.
		if (msg == null || appInfo == null)
		{
			return;
		}
		Notification notification = new Notification();
		// 通知图标
		notification.icon = context.getApplicationInfo().icon;
		
		// 声音设置
		if (appInfo.mbEnableSound)
		{
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// 振动设置
		if (appInfo.mbEnableVibrate)
		{
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 时间
		notification.when = System.currentTimeMillis();
		notification.tickerText = msg.mMsg;
		
		// An "id" in ext sets the notification id. For example, ext {"id":7} gives 7, so a later
		// push with id 7 replaces it. Ext that is not JSON, or has no id, keeps the random value.
		int randomId = random.nextInt();
		if (msg.mExt != null && msg.mExt.length() > 0)
		{
			try
			{
				JSONObject json = new JSONObject(msg.mExt);
				randomId = json.optInt("id", randomId);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// 设置点击通知后打开的Activity
		Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(
				appInfo.mPackageName);
		// CLEAR_TOP with SINGLE_TOP reuses a running launch activity and hands it the new intent
		// instead of starting a second copy.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		appIntent.putExtra("NOTIFICATION_TITLE", msg.mTitle);
		appIntent.putExtra("NOTIFICATION_MESSAGE", msg.mMsg);
		appIntent.putExtra("NOTIFICATION_EXT", msg.mExt);
		// The notification's id is the request code, so each notification opens the app with its own
		// message; a push with the same id replaces the extras with its own.
		PendingIntent contentIntent = PendingIntent.getActivity(context, randomId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, msg.mTitle, msg.mMsg, contentIntent);
		
        // 获得通知管理器
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id is used as the PendingIntent request code, so the notification and its tap
        // target stay paired.
        manager.notify(randomId, notification);
        
	}

}
