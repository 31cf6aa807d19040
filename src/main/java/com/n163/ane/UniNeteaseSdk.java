/*
 * Wires SdkMgr listeners that turn login, logout, order and new-message callbacks into status
 * events or static state, then initializes push and sets the init flag. All state is static:
 * loginData is set on login and cleared on logout, hasMsg follows the message count. The event
 * listeners dispatch through NeteaseExtension.context, so an extension context must exist before
 * the SDK calls them back.
 */
package com.n163.ane;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sets the SDK manager up and forwards its results to the game as status events.
 */
public class UniNeteaseSdk {
	/**
	 * Written by the new-message listener from the SDK's callback.
	 */
	public static boolean hasMsg = false;
	private static boolean init = false;
	private static JSONObject loginData;

	/**
	 * The flag is set only after PushManager.init returns, so an exception on the way leaves
	 * isInit false.
	 */
	public static void init(Activity activity) {
		SdkMgr sdk = SdkMgr.getInst();
		sdk.init(activity);
		sdk.setLoginListener(new SdkMgr.OnLoginDoneListener() {
			@Override
			public void loginDone() {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("uid", SdkMgr.getInst().getUid());
				data.put("session", SdkMgr.getInst().getSession());
				data.put("guest", SdkMgr.getInst().isGuest());
				data.put("channel", SdkMgr.getInst().getChannel());
				// Kept for getLoginData and sent as the LOGIN_SUCCESS event's text, e.g.
				// {"uid":...,"session":...,"guest":false,"channel":...}.
				loginData = new JSONObject(data);
				NeteaseExtension.context.dispatchStatusEventAsync("LOGIN_SUCCESS", loginData.toString());
			}
		});
		sdk.setLogoutListener(new SdkMgr.OnLogoutDoneListener() {
			@Override
			public void logoutDone() {
				loginData = null;
				NeteaseExtension.context.dispatchStatusEventAsync("LOGOUT_SUCCESS", "");
			}
		});
		sdk.setOrderListener(new SdkMgr.OnOrderCheckListener() {
			@Override
			public void orderCheckDone(OrderInfo orderInfo) {
				Map<String, Object> order = new HashMap<String, Object>();
				order.put("productId", orderInfo.getProductId());
				order.put("orderId", orderInfo.getOrderId());
				order.put("desc", orderInfo.getOrderDesc());
				order.put("etc", orderInfo.getOrderEtc());
				// Every status other than OS_SDK_CHECK_OK is reported as PAY_FAIL, with the same
				// order JSON.
				boolean paid = orderInfo.getOrderStatus() == OrderInfo.OS_SDK_CHECK_OK;
				NeteaseExtension.context.dispatchStatusEventAsync(paid ? "PAY_SUCCESS" : "PAY_FAIL",
						new JSONObject(order).toString());
			}
		});
		sdk.setNewMsgListener(new SdkMgr.OnNewMsgListener() {
			@Override
			public void newMsg(int count) {
				// A count of 0 or below clears the flag.
				hasMsg = count > 0;
			}
		});
		PushManager.init(activity);
		init = true;
	}

	public static boolean isInit() {
		return init;
	}

	/**
	 * The last login's data, null before a login and after a logout.
	 */
	public static JSONObject getLoginData() {
		return loginData;
	}

	/**
	 * What the activity tells of the app and the device, as a JSON string.
	 */
	public static String baseInfo(Activity activity) throws Exception {
		// Flag 0 asks for the package's basic info; a lookup failure is thrown to the caller.
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new JSONObject().put("packageName", activity.getPackageName())
				.put("versionName", info.versionName).put("versionCode", info.versionCode)
				.put("model", Build.MODEL).put("osVersion", Build.VERSION.RELEASE)
				.put("sdkInt", Build.VERSION.SDK_INT).put("screenWidth", metrics.widthPixels)
				.put("screenHeight", metrics.heightPixels)
				.put("language", Locale.getDefault().toString()).toString();
	}
}
