/*
 * Shows or hides the SDK's floating button according to a Boolean first argument, and returns
 * null.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class ShowFloatBtnFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] args) {
		 try {
	  		 // A missing or non-Boolean argument throws here and is reported as SETFLOATBTN_ERROR.
	  		 boolean show = args[0].getAsBool();
	  		 SdkMgr.getInst().ntSetFloatBtnVisible(show);
	  	} catch (Throwable t) {
			freContext.dispatchStatusEventAsync("SETFLOATBTN_ERROR", NeteaseUtils.exception2String(t));
	 	}

		return null;
	} 
 }
