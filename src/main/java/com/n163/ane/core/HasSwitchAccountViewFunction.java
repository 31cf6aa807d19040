/*
 * Returns whether the SDK offers FEATURE_HAS_SWITCH_ACCOUNT, as an ActionScript Boolean.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class HasSwitchAccountViewFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfHasSwitch =null;
		try {
			// SwitchAccountFunction does not test this feature itself, so this is the place to
			// check it; on failure null is returned along with HAS_SWITCH_ACCOUNT_ERROR.
			valueOfHasSwitch = FREObject.newObject(SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT"));
		} catch (Throwable t) {
		  freContext.dispatchStatusEventAsync("HAS_SWITCH_ACCOUNT_ERROR", NeteaseUtils.exception2String(t));
		}

		 return valueOfHasSwitch;
	} 
 }
