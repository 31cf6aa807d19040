/*
 * Writes the first ActionScript argument to the Android info log, framed by Begin and End marker
 * lines under NeteaseExtension.TAG.
 */
package com.n163.ane.core;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseExtension;

 public class LogFunction implements FREFunction {

	@Override
	public  FREObject call (FREContext freContext, FREObject[] args) {
		Log.i(NeteaseExtension.TAG, "Begin ###########");
		try{
			// Only Exception is caught and its stack trace printed; no status event is dispatched,
			// and the End marker is still written.
			String logContext = args[0].getAsString();
			Log.i(NeteaseExtension.TAG, logContext);
		} catch (Exception e){

			e.printStackTrace();
		}
		Log.i(NeteaseExtension.TAG, "End ###########");
		return null;
	} 
 }
