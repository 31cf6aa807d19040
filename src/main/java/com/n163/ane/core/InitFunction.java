/*
 * Initializes UniNeteaseSdk with the extension context's Android activity; failures are reported
 * as INIT_ERROR, and nothing is returned.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.n163.ane.UniNeteaseSdk;

 public class InitFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		try {
			// HasInitFunction reads the init state back through UniNeteaseSdk.isInit().
			UniNeteaseSdk.init(freContext.getActivity());
		} catch (Throwable t) {
			freContext.dispatchStatusEventAsync("INIT_ERROR", NeteaseUtils.exception2String(t));
		}
		return null;
	} 
 }
