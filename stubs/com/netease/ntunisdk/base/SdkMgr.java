// Stand-in for the SDK manager that fronts the sign-in, billing and share channels; those
// services are not rebuilt here. Sign-in makes a guest account, billing answers unpaid unless a
// test's own setOrderPaid(true) says otherwise, and every call is recorded (getCalls) and printed.
// Its settings are system properties: sdkmgr.features (comma list), sdkmgr.channel,
// sdkmgr.authType, sdkmgr.platforms (comma list of share platforms) and sdkmgr.unread (messages
// waiting at start).
package com.netease.ntunisdk.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class SdkMgr {
	public interface OnLoginDoneListener {
		void loginDone();
	}

	public interface OnLogoutDoneListener {
		void logoutDone();
	}

	public interface OnOrderCheckListener {
		void orderCheckDone(OrderInfo orderInfo);
	}

	public interface OnNewMsgListener {
		void newMsg(int count);
	}

	private static SdkMgr inst;

	private final List<String> calls = new ArrayList<String>();
	private final Map<String, String> userInfo = new TreeMap<String, String>();
	private OnLoginDoneListener loginListener;
	private OnLogoutDoneListener logoutListener;
	private OnOrderCheckListener orderListener;
	private OnNewMsgListener newMsgListener;
	private boolean orderPaid;
	private int unread = Integer.getInteger("sdkmgr.unread", 1);
	private String uid;
	private String session;
	private boolean guest;

	public static synchronized SdkMgr getInst() {
		if (inst == null) {
			inst = new SdkMgr();
		}
		return inst;
	}

	public void init(Activity activity) {
		record("init " + activity.getPackageName());
	}

	public void setLoginListener(OnLoginDoneListener listener) {
		loginListener = listener;
	}

	public void setLogoutListener(OnLogoutDoneListener listener) {
		logoutListener = listener;
	}

	public void setOrderListener(OnOrderCheckListener listener) {
		orderListener = listener;
	}

	public void setNewMsgListener(OnNewMsgListener listener) {
		newMsgListener = listener;
	}

	/** Only a test sets billing to answer paid. */
	public void setOrderPaid(boolean paid) {
		orderPaid = paid;
	}

	/** Messages waiting for the player, as the SDK's server would report them. */
	public void setUnread(int count) {
		unread = count;
	}

	public List<String> getCalls() {
		return calls;
	}

	void record(String call) {
		calls.add(call);
		System.out.println("SdkMgr: " + call);
	}

	public boolean hasFeature(String feature) {
		return list("sdkmgr.features",
				"FEATURE_HAS_LOGOUT,FEATURE_HAS_GUEST_BIND,FEATURE_HAS_SWITCH_ACCOUNT,FEATURE_EXIT_VIEW,FEATURE_HAS_MANAGER")
				.contains(feature);
	}

	public String getChannel() {
		return System.getProperty("sdkmgr.channel", "netease");
	}

	public int getAuthType() {
		return Integer.getInteger("sdkmgr.authType", 1);
	}

	public void ntLogin() {
		record("login");
		if (uid == null) {
			guestLogin();
		} else if (loginListener != null) {
			loginListener.loginDone();
		}
	}

	public void ntSwitchAccount() {
		record("switchAccount");
		guestLogin();
	}

	public void ntGuestBind() {
		record("guestBind");
		if (uid != null && guest) {
			guest = false;
			if (loginListener != null) {
				loginListener.loginDone();
			}
		}
	}

	private void guestLogin() {
		uid = "guest_" + UUID.randomUUID().toString().substring(0, 8);
		session = UUID.randomUUID().toString();
		guest = true;
		if (loginListener != null) {
			loginListener.loginDone();
		}
	}

	public void ntLogout() {
		record("logout");
		uid = null;
		session = null;
		if (logoutListener != null) {
			logoutListener.logoutDone();
		}
	}

	public boolean hasLogin() {
		return uid != null;
	}

	public String getUid() {
		return uid;
	}

	public String getSession() {
		return session;
	}

	public boolean isGuest() {
		return guest;
	}

	public String getPayChannelByPid(String productId) {
		return OrderInfo.products.containsKey(productId) ? getChannel() : null;
	}

	public void ntCheckOrder(OrderInfo orderInfo) {
		boolean paid = orderPaid && OrderInfo.products.containsKey(orderInfo.getProductId());
		orderInfo.setOrderStatus(paid ? OrderInfo.OS_SDK_CHECK_OK : OrderInfo.OS_SDK_CHECK_ERROR);
		record("checkOrder " + orderInfo.getProductId() + " " + orderInfo.getOrderId() + " paid=" + paid);
		if (orderListener != null) {
			orderListener.orderCheckDone(orderInfo);
		}
	}

	public boolean ntIsDarenUpdated() {
		int count = unread;
		unread = 0;
		if (count > 0 && newMsgListener != null) {
			newMsgListener.newMsg(count);
		}
		return count > 0;
	}

	public void setUserInfo(String key, String value) {
		userInfo.put(key, value);
	}

	public void ntUpLoadUserInfo() {
		record("upLoadUserInfo " + new JSONObject(userInfo));
	}

	public void DRPF(String index) {
		record("DRPF " + index);
	}

	public void exit() {
		record("exit");
	}

	public void ntOpenExitView() {
		record("openExitView");
	}

	public void ntSetFloatBtnVisible(boolean visible) {
		record("setFloatBtnVisible " + visible);
	}

	public void ntGetAnnouncementInfo() {
		record("getAnnouncementInfo");
	}

	public void ntShare(ShareInfo shareInfo) {
		record("share " + shareInfo);
	}

	public boolean ntHasPlatform(String platform) {
		return list("sdkmgr.platforms", "Weixin,QQ").contains(platform);
	}

	public void ntUpdateApi(String platform, String url) {
		record("updateApi " + platform + " " + url);
	}

	private static List<String> list(String property, String defaults) {
		return Arrays.asList(System.getProperty(property, defaults).split(","));
	}
}
