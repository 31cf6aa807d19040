/*
 * Asks UniNeteaseSdk for a base-info string, built from the context's Android activity, and
 * returns it to ActionScript as a string object.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.n163.ane.UniNeteaseSdk;

 public class BaseInfoFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfBaseInfo =  null;
		try{
		 // On any throwable, the caller receives null and a BASE_INFO_ERROR status event carries
		 // the exception text.
		 String baseInfoStr = UniNeteaseSdk.baseInfo(freContext.getActivity());
		 valueOfBaseInfo = FREObject.newObject(baseInfoStr);
		} catch (Throwable t) {
		 freContext.dispatchStatusEventAsync("BASE_INFO_ERROR", NeteaseUtils.exception2String(t));
		 }
		return valueOfBaseInfo;
	} 

 }
