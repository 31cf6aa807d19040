/*
 * Reads the SDK's authentication type and hands it back to ActionScript as an integer FREObject.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class AuthTypeFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfAuth =  null;
		try {
		  // Any failure, whether in the SDK call or in wrapping the int, leaves the result null
		  // and reports AUTH_TYPE_ERROR with the exception text.
		  int authType = SdkMgr.getInst().getAuthType();
		  valueOfAuth = FREObject.newObject(authType);
		 } catch (Throwable t) {
			freContext.dispatchStatusEventAsync("AUTH_TYPE_ERROR", NeteaseUtils.exception2String(t));
		 }
		 return valueOfAuth;
	} 
 }
