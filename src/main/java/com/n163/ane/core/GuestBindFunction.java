/*
 * Starts guest-account binding only when the SDK reports the guest-bind feature; otherwise the
 * call does nothing and returns null.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class GuestBindFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
		 // HasGuestBindFunction queries this same feature string, so ActionScript can test support
		 // before calling.
		 if(SdkMgr.getInst().hasFeature("FEATURE_HAS_GUEST_BIND")){  
		 	SdkMgr.getInst().ntGuestBind();
		 }
	  } catch (Throwable t) {
		freContext.dispatchStatusEventAsync("GUEST_BIND_ERROR", NeteaseUtils.exception2String(t));
		}
		return null;
	} 

 }
