/*
 * Immediately answers with a PAY_CONFIRM_SUCCESS status event carrying an empty string; it calls
 * no SDK method and ignores its arguments.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;

 public class PayConfirmFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] args) {
	  try{
		freContext.dispatchStatusEventAsync("PAY_CONFIRM_SUCCESS", "");
	  } catch (Throwable t){
	 	freContext.dispatchStatusEventAsync("PAY_CONFIRM_ERROR", NeteaseUtils.exception2String(t));
		} 
		return null;
	}  
 }
