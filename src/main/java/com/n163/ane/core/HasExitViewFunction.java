/*
 * Reports whether the SDK has the FEATURE_EXIT_VIEW feature, returned to ActionScript as a
 * Boolean.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class HasExitViewFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfHasExit = null;
		try {
		   // ShowExitViewFunction tests this same feature before opening the view; on failure the
		   // result is null rather than false.
		   valueOfHasExit = FREObject.newObject(SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW"));
		} catch (Throwable t) {
		   freContext.dispatchStatusEventAsync("HAS_EXIT_ERROR", NeteaseUtils.exception2String(t));
		}
	 return valueOfHasExit;
	} 
 }
