/*
 * Returns the push device id from PushManager to the game as a string. On any failure it sends
 * GET_PUSH_DEV_ID_ERROR with the exception text and returns null.
 */
package com.n163.ane.push;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseExtension;
import com.n163.ane.NeteaseUtils;
import com.netease.pushclient.PushManager;

/**
 * 获取pushdevid
 */
public class GetPushDevIdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject object = null;
		try {
			String token = PushManager.getDevId();
			Log.i(NeteaseExtension.TAG, "GetDevId:"+token);
			object = FREObject.newObject(token);
		} catch (Throwable e) {
			context.dispatchStatusEventAsync("GET_PUSH_DEV_ID_ERROR", NeteaseUtils.exception2String(e));
		}
		return object;
	}

}
