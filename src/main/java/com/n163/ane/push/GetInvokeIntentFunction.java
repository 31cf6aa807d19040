/*
 * Reads the push message carried by the intent that started the activity and packs its title, msg
 * and ext into a JSON string. It sends that string to the game as a RECEIVE_PUSH_MESSAGE event and
 * also returns it. If the intent holds no message, or reading it fails, the sent and returned
 * string is an empty JSON object.
 */
package com.n163.ane.push;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseExtension;
import com.n163.ane.NeteaseUtils;
import com.netease.push.utils.NotifyMessage;

import org.json.JSONObject;

/**
 * 获取拉起app的intent参数
 */
public class GetInvokeIntentFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject object = null;
		try {
			JSONObject json = new JSONObject();
			try
			{
				NotifyMessage msg = NotifyMessage.getFrom( context.getActivity().getIntent() );
				if( msg != null )
				{
					json.put("title", msg.mTitle);
					json.put("msg", msg.mMsg);
					json.put("ext", msg.mExt);
				}
			}catch( Exception e )
			{
				e.printStackTrace();
			}
			String ret = json.toString();
			Log.i(NeteaseExtension.TAG, "getInvokeMsg:"+ret);
			// The event goes through the static NeteaseExtension.context, not the context this
			// call was given.
			NeteaseExtension.context.dispatchStatusEventAsync("RECEIVE_PUSH_MESSAGE", ret);
			object = FREObject.newObject(ret);
		} catch (Throwable e) {
			// Any failure here sends the error text and leaves the result null.
			context.dispatchStatusEventAsync("GET_INVOKE_INTENT_ERROR", NeteaseUtils.exception2String(e));
		}
		return object;
	}

}
