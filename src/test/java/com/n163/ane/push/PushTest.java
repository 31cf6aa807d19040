/*
 * Checks the push side of the extension: GetPushDevId, local alarms scheduled by NativePush,
 * messages broadcast to PushClientReceiver, and GetInvokeIntent reading a tapped notification.
 * Foreground messages post no notification, so tests call background() before expecting one. Each
 * broadcast or fired alarm is followed by draining the main looper.
 */
package com.n163.ane.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.n163.ane.ExtensionTestBase;
import com.netease.pushclient.PushClientReceiver;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ExtensionTestBase {
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// Shadow of the notification manager, used to read posted notifications by id.
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		call("Init");
	}

	private void background() {
		// Reports the app's own process at background importance; receiverRules shows no
		// notification is posted before this.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 0, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	private void push(String title, String msg, String ext) {
		// Sent to this package only, carrying the title, message and ext extras.
		activity.sendBroadcast(new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(activity.getPackageName())
				.putExtra("NOTIFICATION_TITLE", title).putExtra("NOTIFICATION_MESSAGE", msg)
				.putExtra("NOTIFICATION_EXT", ext));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getPushDevIdReturnsTheRegisteredId() throws Exception {
		// The id returned and the id in the GET_DEV_ID_SUCCESS event are the same, and it is the
		// only event.
		assertEquals(Collections.singletonList("GET_DEV_ID_SUCCESS " + call("GetPushDevId")), events);
	}

	@Test
	public void nativePushSchedulesEachTypeAndFiresAsANotification() throws Exception {
		background();
		long now = System.currentTimeMillis();
		call("NativePush", "{\"alarmID\":\"a\",\"title\":\"T\",\"msg\":\"M\",\"ext\":{\"id\":3},\"type\":2,\"second\":5}");
		call("NativePush", "{\"alarmID\":\"b\",\"title\":\"T\",\"msg\":\"M\",\"ext\":\"\",\"type\":1,\"hour\":9,\"minute\":30}");
		// The game's doubly encoded string, its message with a line break and quotes.
		call("NativePush", JSONObject.quote(new JSONObject().put("alarmID", "c").put("title", "T").put("msg", "M\n\"N\"")
				.put("ext", "").put("type", 3).put("ms", 4102444800000L).toString()));
		call("NativePush", "{\"alarmID\":\"d\",\"title\":\"T\",\"ext\":\"\",\"type\":2,\"second\":5}");
		// Push d has no msg, so it is rejected with an event and schedules no alarm.
		assertTrue(events.get(1).startsWith("NATIVE_PUSH_ERROR org.json.JSONException: No value for msg"));

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(3, alarms.size());
		// Sorted by trigger time: the 5-second alarm first, the daily 9:30 one next and the
		// fixed-time one last.
		Collections.sort(alarms);
		assertEquals(now + 5000, alarms.get(0).triggerAtTime, 1000);
		// Type 1 is a daily repeat at 9:30 in GMT+8.
		Calendar daily = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		daily.setTimeInMillis(alarms.get(1).triggerAtTime);
		assertEquals("9:30 " + AlarmManager.INTERVAL_DAY, daily.get(Calendar.HOUR_OF_DAY) + ":"
				+ daily.get(Calendar.MINUTE) + " " + alarms.get(1).interval);
		assertEquals(4102444800000L, alarms.get(2).triggerAtTime);

		shadowOf(alarmManager).fireAlarm(alarms.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The notification id is the id inside ext, here 3.
		Notification notification = notifications.getNotification(3);
		assertEquals("T M", shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
		// The ext object comes back as a string holding its JSON.
		assertEquals("RECEIVE_PUSH_MESSAGE {\"title\":\"T\",\"msg\":\"M\",\"ext\":\"{\\\"id\\\":3}\"}", events.get(2));
		shadowOf(alarmManager).fireAlarm(alarms.get(2));
		shadowOf(Looper.getMainLooper()).idle();
		// The line break and quotes survive the double decoding.
		assertEquals("RECEIVE_PUSH_MESSAGE {\"title\":\"T\",\"msg\":\"M\\n\\\"N\\\"\",\"ext\":\"\"}", events.get(3));
	}

	@Test
	public void getInvokeIntentReadsTheTappedNotification() throws Exception {
		assertEquals("{}", call("GetInvokeIntent").toString());
		background();
		push("T", "M", "{\"id\":5}");
		// Imitates a tap: the activity gets the intent saved in the notification's PendingIntent.
		activity.setIntent(shadowOf(notifications.getNotification(5).contentIntent).getSavedIntent());
		String message = "{\"title\":\"T\",\"msg\":\"M\",\"ext\":\"{\\\"id\\\":5}\"}";
		assertEquals(message, call("GetInvokeIntent").toString());
		assertEquals("RECEIVE_PUSH_MESSAGE " + message, lastEvent());
	}

	@Test
	public void receiverRules() throws Exception {
		events.clear();
		activity.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEV_ID).setPackage(activity.getPackageName()));
		// The dev id broadcast adds no event, and in the foreground a message posts no
		// notification.
		push("T", "M", "");
		assertEquals(0, notifications.size());
		background();
		// Empty title and message give neither a notification nor an event.
		push("", "", "{\"id\":1}");
		assertEquals(0, notifications.size());
		assertTrue(events.isEmpty());
		push("T", "M", "{\"id\":1}");
		// The same ext id replaces the first notification, though each message still sends an
		// event.
		push("T2", "M2", "{\"id\":1}");
		assertEquals(1, notifications.size());
		assertEquals("T2", shadowOf(notifications.getNotification(1)).getContentTitle());
		assertEquals(2, events.size());
		activity.finish();
		// With the activity finished, a message still posts a second notification but sends no
		// event.
		push("T", "M", "not json");
		assertEquals(2, notifications.size());
		assertEquals(2, events.size());
	}
}
