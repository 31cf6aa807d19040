/*
 * Starts the SDK's account switch without first checking FEATURE_HAS_SWITCH_ACCOUNT; failures are
 * sent as SWITCH_ACCOUNT_ERROR, and null is returned on every path.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class SwitchAccountFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
			SdkMgr.getInst().ntSwitchAccount();
		} catch (Throwable t){
		 	freContext.dispatchStatusEventAsync("SWITCH_ACCOUNT_ERROR", NeteaseUtils.exception2String(t));
		}
		return null;
	} 

 }
