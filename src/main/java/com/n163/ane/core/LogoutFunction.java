/*
 * Logs out through the SDK when it has FEATURE_HAS_LOGOUT; otherwise it reports LOGOUT_SUCCESS at
 * once, so ActionScript sees the same event either way.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseExtension;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class LogoutFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
			if(SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")){
				SdkMgr.getInst().ntLogout();
			}else{
				// Without a logout feature, report success directly
				NeteaseExtension.context.dispatchStatusEventAsync("LOGOUT_SUCCESS", "");
			}
		} catch (Throwable t) {
			freContext.dispatchStatusEventAsync("LOGOUT_ERROR", NeteaseUtils.exception2String(t));
		}
		return null;
	} 
 }
