/*
 * Passes the first ActionScript argument, read as a string, to the SDK's DRPF call and returns
 * nothing.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class DRPFFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] args) {
		try {
		  // A missing first argument or a non-string value throws here and is reported as
		  // DRPF_ERROR.
		  String index = args[0].getAsString();
	 	 
		  SdkMgr.getInst().DRPF(index);
		} catch (Throwable t){
			freContext.dispatchStatusEventAsync("DRPF_ERROR", NeteaseUtils.exception2String(t));
		 }
		return null;
	} 
 }
