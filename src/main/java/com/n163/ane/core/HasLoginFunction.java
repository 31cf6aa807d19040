/*
 * Returns whether the SDK reports a logged-in user, as an ActionScript Boolean.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class HasLoginFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfHasLogin = null;
		try {
		   // Unlike the feature queries, a failure here still yields a value: HAS_LOGIN_ERROR is
		   // dispatched and false is returned.
		   valueOfHasLogin = FREObject.newObject(SdkMgr.getInst().hasLogin());
	 	} catch (Throwable t) {
			freContext.dispatchStatusEventAsync("HAS_LOGIN_ERROR", NeteaseUtils.exception2String(t));
			 try {
				// Creating this fallback can itself throw FREWrongThreadException off the
				// runtime's thread; then the stack trace is printed and null is returned.
				valueOfHasLogin = FREObject.newObject(false);
				} catch (FREWrongThreadException e) {
				 e.printStackTrace();
				}
		}
	 return valueOfHasLogin;
	} 
 }
