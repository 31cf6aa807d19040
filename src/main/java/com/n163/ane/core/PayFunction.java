/*
 * Builds an OrderInfo from positional ActionScript arguments (product id, description, order id
 * and an optional extra) and passes it to the SDK's ntCheckOrder.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

 public class PayFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
			// Fewer than three arguments throws an index error, which is reported as PAY_ERROR.
			String productId = freObjects[0].getAsString();
			String desc = freObjects[1].getAsString();
			String orderId = freObjects[2].getAsString();
			String info = null;
			// The fourth argument is optional: when it is absent or null, setOrderEtc is skipped
			// instead of being called with null.
			if(freObjects.length > 3 && freObjects[3] != null){ 
			 info = freObjects[3].getAsString();
		    }
			OrderInfo orderInfo = new OrderInfo(productId);
				orderInfo.setOrderId(orderId);
				orderInfo.setOrderDesc(desc);
				if (info != null){
				orderInfo.setOrderEtc(info);	 
			}
				
		SdkMgr.getInst().ntCheckOrder(orderInfo);
		} catch (Throwable t){
			freContext.dispatchStatusEventAsync("PAY_ERROR", NeteaseUtils.exception2String(t));
		}
			return null;
	} 
 }
