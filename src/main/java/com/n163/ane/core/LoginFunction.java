/*
 * Starts the SDK's login flow and returns null at once; any throwable raised while starting it
 * becomes a LOGIN_ERROR status event.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class LoginFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
			SdkMgr.getInst().ntLogin();
		} catch (Throwable t){		
			freContext.dispatchStatusEventAsync("LOGIN_ERROR", NeteaseUtils.exception2String(t));
		}
		return null;
	} 
 }
