/*
 * Requests announcement info from the SDK via ntGetAnnouncementInfo and returns null; a throwable
 * becomes a SHOW_AD_VIEW_ERROR status event with the exception text.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class ShowAdViewFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
	  	   SdkMgr.getInst().ntGetAnnouncementInfo();
		} catch (Throwable t) {
			freContext.dispatchStatusEventAsync("SHOW_AD_VIEW_ERROR", NeteaseUtils.exception2String(t));
		}
		return null;
	} 
 }
