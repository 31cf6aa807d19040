/*
 * Opens the SDK's exit view only when FEATURE_EXIT_VIEW is present, the same feature
 * HasExitViewFunction reports; without it, the call quietly does nothing.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class ShowExitViewFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
	 	try{
			if(SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")){ 
			  SdkMgr.getInst().ntOpenExitView();
			}
	   	} catch (Throwable t){
			freContext.dispatchStatusEventAsync("SHOW_EXIT_ERROR", NeteaseUtils.exception2String(t));
		 }
		return null;
	} 
 }
