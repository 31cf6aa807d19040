package com.n163.ane.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseExtension;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the AIR runtime's part: loads the extension, creates its context on a plain activity whose
 * content's first child is the stage view, then runs the calls file named by -Dcalls, one call a
 * line: the function's name, then its arguments as JSON values, separated by commas. An object
 * {"width": W, "height": H, "argb": "AARRGGBB"} is a bitmap of that size and colour. Lines starting
 * with # are comments; lines starting with @ do the device's part (see device()).
 * Prints each return value and each status event.
 */
@RunWith(RobolectricTestRunner.class)
public class NeteaseHost {
	private Activity activity;
	private MediaPlayer player;
	private TextureView textureView;

	@Test
	public void run() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));

		NeteaseExtension extension = new NeteaseExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.attach(activity, new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(String code, String level) {
				System.out.println("event " + code + " " + level);
			}
		});
		Map<String, FREFunction> functions = context.getFunctions();

		for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] parts = line.split("\\s+", 2);
			String rest = parts.length > 1 ? parts[1] : "";
			if (line.startsWith("@")) {
				device(parts[0].substring(1), rest);
			} else {
				JSONArray values = new JSONArray("[" + rest + "]");
				FREObject[] args = new FREObject[values.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = toObject(values.get(i));
				}
				FREObject result = functions.get(parts[0]).call(context, args);
				System.out.println("returned " + result);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		extension.dispose();
	}

	private static FREObject toObject(Object value) throws Exception {
		if (value instanceof Boolean) {
			return FREObject.newObject((Boolean) value);
		} else if (value instanceof Number) {
			return FREObject.newObject(((Number) value).intValue());
		} else if (value instanceof JSONObject) {
			JSONObject bitmap = (JSONObject) value;
			int width = bitmap.getInt("width");
			int height = bitmap.getInt("height");
			int argb = (int) Long.parseLong(bitmap.getString("argb"), 16);
			ByteBuffer bits = ByteBuffer.allocate(width * height * 4);
			while (bits.hasRemaining()) {
				bits.put((byte) argb).put((byte) (argb >> 8)).put((byte) (argb >> 16)).put((byte) (argb >>> 24));
			}
			bits.rewind();
			return new FREBitmapData(width, height, bits);
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return FREObject.newObject(String.valueOf(value));
	}

	/**
	 * The device's part, asked for by the calls file.
	 */
	private void device(String action, String arg) throws Exception {
		switch (action) {
		case "idle":
			shadowOf(Looper.getMainLooper()).idle();
			break;
		case "home":
			// The user leaves the game for the home screen: its process is no longer in the foreground.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
					activity.getPackageName(), android.os.Process.myPid(), null);
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
					.setProcesses(Collections.singletonList(process));
			break;
		case "alarms":
			// The alarms the system holds.
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
				System.out.println("alarm at " + Instant.ofEpochMilli(alarm.triggerAtTime) + " repeating every " + alarm.interval + " ms");
			}
			break;
		case "wait":
			// The given seconds pass: the system fires every alarm that falls due meanwhile, and the
			// main thread, where a video plays, lives through them.
			long until = System.currentTimeMillis() + Long.parseLong(arg) * 1000;
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
				if (alarm.triggerAtTime <= until) {
					alarms().fireAlarm(alarm);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
			break;
		case "notifications":
			// What the status bar shows.
			for (StatusBarNotification posted : notifications().getActiveNotifications()) {
				System.out.println("notification " + posted.getId() + " \"" + shadowOf(posted.getNotification()).getContentTitle()
						+ "\" \"" + shadowOf(posted.getNotification()).getContentText() + "\"");
			}
			break;
		case "tap":
			// The user taps the last notification shown: it is cleared and its intent reaches the game's activity.
			StatusBarNotification[] posted = notifications().getActiveNotifications();
			Notification tapped = posted[posted.length - 1].getNotification();
			notifications().cancel(posted[posted.length - 1].getId());
			activity.setIntent(shadowOf(tapped.contentIntent).getSavedIntent());
			break;
		case "video":
			// "@video PATH MS": a few bytes at PATH, which the media engine reads as a video of MS
			// milliseconds. setDataSource(FileDescriptor) keys media information by the descriptor
			// object (its toString() and offset), unknown beforehand, so it is given for whatever
			// the player opens. The player made is kept for @state.
			String[] video = arg.split("\\s+");
			Files.write(new File(video[0]).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(video[1]), 0);
			ShadowMediaPlayer.setMediaInfoProvider(source -> info);
			ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
			break;
		case "delete":
			// The file at PATH leaves the device's storage.
			Files.delete(new File(arg).toPath());
			break;
		case "surface":
			// "@surface available" or "@surface destroyed": the OS tells the texture view's listener.
			if (arg.equals("available")) {
				textureView = find(stage(), TextureView.class);
				textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
			} else {
				textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
			}
			break;
		case "skip":
			// The player taps the skip button on the video.
			find(stage(), Button.class).performClick();
			break;
		case "link":
			// The web engine, on a link tapped in the page, asks the view's client whether to load it.
			WebView webView = find(stage(), WebView.class);
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, arg);
			break;
		case "loaded":
			// The web engine has loaded the page and adds it to the view's history.
			WebView loaded = find(stage(), WebView.class);
			shadowOf(loaded).pushEntryToHistory(loaded.getUrl());
			break;
		case "state":
			// Prints each view on the stage (a web view's url and margins, a group's children) and
			// the player's state.
			ViewGroup stage = stage();
			if (stage.getChildCount() == 0) {
				System.out.println("on stage: nothing");
			}
			for (int i = 0; i < stage.getChildCount(); i++) {
				View view = stage.getChildAt(i);
				String line = "on stage: " + view.getClass().getSimpleName();
				if (view instanceof WebView) {
					ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					line += " url " + ((WebView) view).getUrl() + " margins " + margins.leftMargin + ","
							+ margins.topMargin + "," + margins.rightMargin + "," + margins.bottomMargin;
				} else if (view instanceof ViewGroup) {
					for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
						line += " " + ((ViewGroup) view).getChildAt(j).getClass().getSimpleName();
					}
				}
				System.out.println(line);
			}
			if (player != null) {
				System.out.println("player " + shadowOf(player).getState());
			}
			break;
		default:
			throw new IllegalArgumentException("unknown device action " + action);
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ViewGroup stage() {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
