/*
 * Looks up the pay channel for a product id given as the first argument and returns that channel
 * name as a string.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

 public class GetPaChannelFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
	  FREObject valueOfPaChannel =  null;
	  try {
		// The id goes to getPayChannelByPid unchanged; a missing argument or any SDK failure
		// leaves the result null and dispatches GET_PAY_CHANNEL_ERROR.
		String productId = freObjects[0].getAsString();
		String payChannel = SdkMgr.getInst().getPayChannelByPid(productId);
	  	valueOfPaChannel = FREObject.newObject(payChannel);
		} catch (Throwable t) {
		 freContext.dispatchStatusEventAsync("GET_PAY_CHANNEL_ERROR", NeteaseUtils.exception2String(t));
		}
		return valueOfPaChannel;
	} 
	
 }
