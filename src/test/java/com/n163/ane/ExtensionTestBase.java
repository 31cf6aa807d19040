/*
 * Gives each test a fresh Robolectric activity with a FrameLayout stage and a context from
 * NeteaseExtension attached to it. It also empties the record of SdkMgr calls. The call helper
 * invokes extension functions by name and drains the main looper, so posted events land in events
 * before assertions.
 */
package com.n163.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Loads the extension as the AIR runtime does and keeps the status events the game hears.
 */
public abstract class ExtensionTestBase {
	/**
	 * Each entry is the status code, a space and the level.
	 */
	protected final List<String> events = new ArrayList<String>();
	protected Activity activity;
	protected FREContext context;

	@Before
	public void loadExtension() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		context = new NeteaseExtension().createContext("");
		context.attach(activity, new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(String code, String level) {
				events.add(code + " " + level);
			}
		});
		SdkMgr.getInst().getCalls().clear();
	}

	/**
	 * System properties and the SdkMgr singleton outlive a test, so the switches tests set are
	 * reset here.
	 */
	@After
	public void clearSettings() {
		System.clearProperty("sdkmgr.features");
		System.clearProperty("sdkmgr.channel");
		System.clearProperty("sdkmgr.platforms");
		SdkMgr.getInst().setOrderPaid(false);
	}

	protected FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Integer) {
				objects[i] = FREObject.newObject((Integer) args[i]);
			} else if (args[i] instanceof Boolean) {
				objects[i] = FREObject.newObject((Boolean) args[i]);
			} else if (args[i] instanceof String) {
				objects[i] = FREObject.newObject((String) args[i]);
			} else {
				// Anything else, including null, is passed through as an FREObject, which lets
				// tests send a null argument.
				objects[i] = (FREObject) args[i];
			}
		}
		FREObject result = context.getFunctions().get(name).call(context, objects);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	protected String lastEvent() {
		// Throws when no event has arrived yet.
		return events.get(events.size() - 1);
	}

	protected List<String> sdkCalls() {
		return SdkMgr.getInst().getCalls();
	}
}
