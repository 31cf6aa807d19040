/*
 * Asks the SDK to exit; any throwable becomes an EXIT_ERROR status event, and the function returns
 * null on every path.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class ExitFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try{
	  	SdkMgr.getInst().exit();
		} catch (Throwable t){
			freContext.dispatchStatusEventAsync("EXIT_ERROR", NeteaseUtils.exception2String(t));
		 }
		return null;
	} 
 }
