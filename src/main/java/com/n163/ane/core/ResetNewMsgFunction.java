/*
 * Clears the shared UniNeteaseSdk.hasMsg flag that HasNewMsgFunction returns, with no SDK call and
 * no error handling.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.UniNeteaseSdk;

 public class ResetNewMsgFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] freObjects) {
		UniNeteaseSdk.hasMsg = false;
		return null;
	} 
 }
