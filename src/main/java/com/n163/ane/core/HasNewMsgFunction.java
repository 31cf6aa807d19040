/*
 * Triggers the SDK's ntIsDarenUpdated check, then returns the shared UniNeteaseSdk.hasMsg flag as
 * a Boolean.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.n163.ane.UniNeteaseSdk;
import com.netease.ntunisdk.base.SdkMgr;

 public class HasNewMsgFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObject) {
		FREObject valueOfHasMsg = null;
		try {
		  SdkMgr.getInst().ntIsDarenUpdated();
		 // The flag is read right after the call and returned as it stands at that moment;
		 // ResetNewMsgFunction clears it back to false.
		 valueOfHasMsg = FREObject.newObject(UniNeteaseSdk.hasMsg);
		} catch (Throwable t) {
		freContext.dispatchStatusEventAsync("HAS_NEW_MSG_ERROR", NeteaseUtils.exception2String(t));
		}

		return valueOfHasMsg;
	} 
 }
