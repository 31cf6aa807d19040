/*
 * Drives the extension's core functions through the AIR call path and checks two things per step:
 * the calls SdkMgr records and the status event the game would hear. System properties switch the
 * stub's features, channel and paid state within a test.
 */
package com.n163.ane.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.n163.ane.ExtensionTestBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreFunctionsTest extends ExtensionTestBase {

	/**
	 * Init is run and its record dropped, so each test's expected call lists start empty.
	 */
	@Before
	public void init() throws Exception {
		call("Init");
		sdkCalls().clear();
	}

	@Test
	public void initSetsUpTheSdk() throws Exception {
		call("Init");
		assertTrue(call("HasInit").getAsBool());
		assertEquals(Arrays.asList("init " + activity.getPackageName()), sdkCalls());
	}

	@Test
	public void loginKeepsTheLoginData() throws Exception {
		call("Login");
		assertTrue(lastEvent().startsWith("LOGIN_SUCCESS {"));
		assertTrue(call("HasLogin").getAsBool());
		// GetLoginData returns exactly the JSON the LOGIN_SUCCESS event carried.
		assertEquals(lastEvent(), "LOGIN_SUCCESS " + call("GetLoginData").getAsString());
	}

	@Test
	public void logoutThroughTheSdkOrAtOnce() throws Exception {
		call("Login");
		call("Logout");
		assertEquals(Arrays.asList("login", "logout"), sdkCalls());
		assertEquals("LOGOUT_SUCCESS ", lastEvent());
		// With no login data left, GetLoginData returns null and reports the failure as an event
		// instead of throwing.
		assertNull(call("GetLoginData"));
		assertTrue(lastEvent().startsWith("GET_LOGIN_DATA_ERROR java.lang.NullPointerException"));

		// An empty feature list makes Logout answer at once without reaching the SDK, so the count
		// stays at the two calls above.
		System.setProperty("sdkmgr.features", "");
		call("Logout");
		assertEquals("LOGOUT_SUCCESS ", lastEvent());
		assertEquals(2, sdkCalls().size());
	}

	@Test
	public void switchAccountAndGuestBindLogIn() throws Exception {
		call("Login");
		String guest = new JSONObject(call("GetLoginData").getAsString()).getString("uid");
		assertTrue(call("HasSwitchAccountView").getAsBool());
		call("SwitchAccount");
		JSONObject switched = new JSONObject(call("GetLoginData").getAsString());
		assertFalse(guest.equals(switched.getString("uid")));

		assertTrue(call("HasGuestBind").getAsBool());
		call("GuestBind");
		JSONObject bound = new JSONObject(lastEvent().substring("LOGIN_SUCCESS ".length()));
		assertEquals(switched.getString("uid"), bound.getString("uid"));
		assertFalse(bound.getBoolean("guest"));

		// With only the logout feature, guest bind and switch account are reported absent and
		// GuestBind is not passed on.
		System.setProperty("sdkmgr.features", "FEATURE_HAS_LOGOUT");
		assertFalse(call("HasGuestBind").getAsBool());
		call("GuestBind");
		assertFalse(call("HasSwitchAccountView").getAsBool());
		assertEquals(1, sdkCalls().stream().filter(c -> c.equals("guestBind")).count());
	}

	@Test
	public void viewsOfTheSdk() throws Exception {
		assertTrue(call("HasExitView").getAsBool());
		assertTrue(call("HasUserCenter").getAsBool());
		call("ShowExitView");
		call("Exit");
		call("ShowFloatBtn", true);
		// ShowAdView is passed on as getAnnouncementInfo.
		call("ShowAdView");
		assertEquals(Arrays.asList("openExitView", "exit", "setFloatBtnVisible true", "getAnnouncementInfo"), sdkCalls());

		System.setProperty("sdkmgr.features", "");
		assertFalse(call("HasExitView").getAsBool());
		call("ShowExitView");
		// A string where a boolean is needed fails with SETFLOATBTN_ERROR and adds no call.
		call("ShowFloatBtn", "yes");
		assertEquals(4, sdkCalls().size());
		assertTrue(lastEvent().startsWith("SETFLOATBTN_ERROR"));
	}

	@Test
	public void payAnswersThroughAnEvent() throws Exception {
		call("RegProduct", "[{\"id\":\"p1\",\"desc\":\"Gold\",\"price\":6}]");
		assertEquals("netease", call("GetPaChannel", "p1").getAsString());
		// Without a paid order the stub answers PAY_FAIL, and the missing fourth argument leaves
		// etc null.
		call("Pay", "p1", "Gold", "order-1");
		JSONObject order = new JSONObject(lastEvent().substring("PAY_FAIL ".length()));
		assertEquals("order-1", order.getString("orderId"));
		assertTrue(order.isNull("etc"));

		SdkMgr.getInst().setOrderPaid(true);
		call("Pay", "p1", "Gold", "order-2", "extra");
		assertEquals("extra", new JSONObject(lastEvent().substring("PAY_SUCCESS ".length())).getString("etc"));
		call("Pay", "p1", "Gold", "order-3", null);
		assertTrue(lastEvent().startsWith("PAY_SUCCESS"));

		// Fewer than three arguments fail with the index error as a PAY_ERROR event.
		call("Pay", "p1", "Gold");
		assertTrue(lastEvent().startsWith("PAY_ERROR java.lang.ArrayIndexOutOfBoundsException"));
		call("PayConfirm");
		assertEquals("PAY_CONFIRM_SUCCESS ", lastEvent());
		assertNull(call("GetPaChannel"));
		assertTrue(lastEvent().startsWith("GET_PAY_CHANNEL_ERROR"));
	}

	@Test
	public void regProductRatioAndChannelMap() throws Exception {
		System.setProperty("sdkmgr.channel", "360_assistant");
		// p2's channel list keeps only pairs with a colon, p3's empty list gives an empty map, and
		// p4, without desc, fails with a JSONException and registers nothing.
		call("RegProduct", "[{\"id\":\"p2\",\"desc\":\"Gems\",\"price\":30,\"channels\":\"a:a2;bad;b:b2\"},"
				+ "{\"id\":\"p3\",\"desc\":\"Box\",\"price\":1,\"channels\":\"\"},{\"id\":\"p4\",\"price\":1}]");
		JSONObject p2 = new JSONObject(sdkCalls().get(0).substring("regProduct ".length()));
		// The 360_assistant channel gives ratio 10; with the channel cleared the ratio is 1, as
		// checked at the end.
		assertEquals(10, p2.getInt("ratio"));
		assertEquals("{\"a\":\"a2\",\"b\":\"b2\"}", p2.getJSONObject("channels").toString());
		JSONObject p3 = new JSONObject(sdkCalls().get(1).substring("regProduct ".length()));
		assertEquals(0, p3.getJSONObject("channels").length());
		assertEquals(2, sdkCalls().size());
		assertTrue(lastEvent().startsWith("REG_PRODUCT_ERROR org.json.JSONException"));

		System.clearProperty("sdkmgr.channel");
		call("RegProduct", "[{\"id\":\"p5\",\"desc\":\"Gold\",\"price\":6}]");
		assertEquals(1, new JSONObject(sdkCalls().get(2).substring("regProduct ".length())).getInt("ratio"));
	}

	@Test
	public void setUserInfoStagesAndKuaifaDataTypes() throws Exception {
		// Type 3 maps to the stage spelled USERINFO_STAGE_PAY_SUCESS, and a missing type to the
		// enter-server stage.
		call("SetUserInfo", "{\"type\":3,\"uid\":\"r1\"}");
		call("SetUserInfo", "{\"uid\":\"r1\"}");
		assertEquals(2, sdkCalls().size());
		assertEquals("USERINFO_STAGE_PAY_SUCESS", upload(0).getString("USERINFO_STAGE"));
		assertEquals("r1", upload(0).getString("USERINFO_UID"));
		assertEquals("USERINFO_STAGE_ENTER_SERVER", upload(1).getString("USERINFO_STAGE"));

		// On the kuaifa channel type 2 uploads nothing, type 1 uploads twice with data types 1 and
		// 2, and type 5 uploads once with data type 4.
		System.setProperty("sdkmgr.channel", "kuaifa");
		call("SetUserInfo", "{\"type\":2}");
		assertEquals(2, sdkCalls().size());
		call("SetUserInfo", "{\"type\":1}");
		assertEquals("1", upload(2).getString("USERINFO_DATATYPE"));
		assertEquals("2", upload(3).getString("USERINFO_DATATYPE"));
		call("SetUserInfo", "{\"type\":5}");
		assertEquals(5, sdkCalls().size());
		assertEquals("4", upload(4).getString("USERINFO_DATATYPE"));

		call("SetUserInfo", "not json");
		assertTrue(lastEvent().startsWith("SET_USER_INFO_ERROR"));
	}

	/**
	 * Parses the JSON after the upLoadUserInfo prefix of the recorded call at that index.
	 */
	private JSONObject upload(int index) throws Exception {
		return new JSONObject(sdkCalls().get(index).substring("upLoadUserInfo ".length()));
	}

	@Test
	public void authTypeBaseInfoDrpfAndLog() throws Exception {
		assertEquals(1, call("AuthType").getAsInt());
		assertEquals(activity.getPackageName(), new JSONObject(call("BaseInfo").getAsString()).getString("packageName"));
		call("DRPF", "step-1");
		call("Log", "hello");
		// Log is not recorded as an SDK call, with or without an argument.
		call("Log");
		assertEquals(Arrays.asList("DRPF step-1"), sdkCalls());
		call("DRPF");
		assertTrue(lastEvent().startsWith("DRPF_ERROR"));
	}

	@Test
	public void newMessageFlag() throws Exception {
		// Two unread messages make HasNewMsg true until ResetNewMsg clears the flag.
		SdkMgr.getInst().setUnread(2);
		assertTrue(call("HasNewMsg").getAsBool());
		call("ResetNewMsg");
		assertFalse(call("HasNewMsg").getAsBool());
	}
}
