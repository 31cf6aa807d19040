/*
 * Fetches login data from UniNeteaseSdk as a JSON object and returns its serialized text to
 * ActionScript as a string.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.n163.ane.UniNeteaseSdk;

import org.json.JSONObject;

 public class GetLoginDataFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		FREObject valueOfLoginData = null;
		try {
		  // If getLoginData returns null, toString throws; like any other failure, this yields a
		  // null result plus GET_LOGIN_DATA_ERROR.
		  JSONObject loginData = UniNeteaseSdk.getLoginData();
		  valueOfLoginData = FREObject.newObject(loginData.toString());
		 } catch (Throwable t) {
			freContext.dispatchStatusEventAsync("GET_LOGIN_DATA_ERROR", NeteaseUtils.exception2String(t));
		 }
	  return valueOfLoginData;
	} 
 }
