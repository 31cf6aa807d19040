/*
 * Builds the function table the runtime calls into, and on construction publishes itself in the
 * static context fields of NeteaseExtension, VideoManager and WebViewManager so code outside a
 * function call can dispatch status events. The table is made by reflection from the class list,
 * with fresh instances on each getFunctions call.
 */
package com.n163.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.n163.ane.core.*;
import com.n163.ane.misc.*;
import com.n163.ane.push.*;
import com.n163.ane.share.*;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers every function of the extension under its class name less "Function", the name the
 * game calls it by.
 */
public class NeteaseExtensionContext extends FREContext {
	/**
	 * A class listed here needs an accessible no-argument constructor; its name loses every
	 * "Function", so WebViewOpenFunction is called as "WebViewOpen".
	 */
	private static final Class<?>[] FUNCTIONS = {
			AuthTypeFunction.class, BaseInfoFunction.class, DRPFFunction.class, ExitFunction.class,
			GetLoginDataFunction.class, GetPaChannelFunction.class, GuestBindFunction.class,
			HasExitViewFunction.class, HasGuestBindFunction.class, HasInitFunction.class,
			HasLoginFunction.class, HasNewMsgFunction.class, HasSwitchAccountViewFunction.class,
			HasUserCenterFunction.class, InitFunction.class, LogFunction.class, LoginFunction.class,
			LogoutFunction.class, PayConfirmFunction.class, PayFunction.class, RegProductFunction.class,
			ResetNewMsgFunction.class, SetUserInfoFunction.class, ShowAdViewFunction.class,
			ShowExitViewFunction.class, ShowFloatBtnFunction.class, SwitchAccountFunction.class,
			VideoPlayFunction.class, VideoPauseFunction.class, VideoResumeFunction.class,
			VideoCloseFunction.class, WebViewOpenFunction.class, WebViewGoBackFunction.class,
			WebViewCloseFunction.class, GetInvokeIntentFunction.class, GetPushDevIdFunction.class,
			NativePushFunction.class, ShareFunction.class, ShareHasPlatformFunction.class,
			ShareInitFunction.class, ShareUpdateApiFunction.class };

	public NeteaseExtensionContext() {
		NeteaseExtension.context = this;
		VideoManager.context = this;
		WebViewManager.context = this;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		for (Class<?> function : FUNCTIONS) {
			try {
				functions.put(function.getSimpleName().replace("Function", ""),
						(FREFunction) function.newInstance());
			} catch (Exception e) {
				// Any class that cannot be instantiated makes the whole getFunctions call fail.
				throw new IllegalStateException(e);
			}
		}
		return functions;
	}

	@Override
	public void dispose() {
		// Only NeteaseExtension.context is cleared here; the VideoManager and WebViewManager
		// fields keep this context.
		NeteaseExtension.context = null;
	}
}
