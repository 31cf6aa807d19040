/*
 * Reports whether the SDK has the FEATURE_HAS_MANAGER feature, returned as a Boolean for the
 * user-center query.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class HasUserCenterFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfHasUC = null;
		try {
			// A throwable leaves the result null and sends HAS_USER_CENTER_ERROR with the
			// exception text.
			valueOfHasUC = FREObject.newObject(SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER"));
		} catch (Throwable t) {
		 freContext.dispatchStatusEventAsync("HAS_USER_CENTER_ERROR", NeteaseUtils.exception2String(t));
		}
		return valueOfHasUC;
	} 
 }
