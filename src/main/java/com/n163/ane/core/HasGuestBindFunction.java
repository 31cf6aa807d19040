/*
 * Returns, as a Boolean, whether the SDK supports FEATURE_HAS_GUEST_BIND, the same check
 * GuestBindFunction makes before binding.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class HasGuestBindFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfHGB = null;
		try {
		 // Any throwable yields null, not false, together with a HAS_GUEST_BIND_ERROR event.
		 valueOfHGB = FREObject.newObject(SdkMgr.getInst().hasFeature("FEATURE_HAS_GUEST_BIND"));
		} catch (Throwable t) {
		  freContext.dispatchStatusEventAsync("HAS_GUEST_BIND_ERROR", NeteaseUtils.exception2String(t));
		 }
		 return valueOfHGB;
	} 
 }
