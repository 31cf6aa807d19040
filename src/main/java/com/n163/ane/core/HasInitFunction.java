/*
 * Returns UniNeteaseSdk.isInit() to ActionScript as a Boolean, exposing the init state that
 * InitFunction sets up.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.n163.ane.UniNeteaseSdk;

 public class HasInitFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfHasInit =null;
		try {
		   // A failure returns null and dispatches HAS_INIT_ERROR, so null means the state could
		   // not be read.
		   valueOfHasInit = FREObject.newObject(UniNeteaseSdk.isInit());
		} catch (Throwable t) {
		  freContext.dispatchStatusEventAsync("HAS_INIT_ERROR", NeteaseUtils.exception2String(t));
		}
		return valueOfHasInit;
	} 
 }
