/*
 * Passes an update url to one share platform chosen by a single-bit value: 1 Weixin, 2 Weibo, 4
 * Yixin or 8 QQ. Each value is compared exactly, so a combined mask such as 3 matches none and
 * does nothing. Failures are sent as SHARE_UPDATE_API_ERROR.
 */
package com.n163.ane.share;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

public class ShareUpdateApiFunction implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			int plats = args[0].getAsInt();
			String url = args[1].getAsString();
			if( plats == 1 )
			{
				SdkMgr.getInst().ntUpdateApi("Weixin", url);
			}
			if( plats == 2 )
			{
				SdkMgr.getInst().ntUpdateApi("Weibo", url);
			}
			if( plats == 4 )
			{
				SdkMgr.getInst().ntUpdateApi("Yixin", url);
			}
			if( plats == 8 )
			{
				SdkMgr.getInst().ntUpdateApi("QQ", url);
			}
		} catch (Throwable e)
		{
			context.dispatchStatusEventAsync("SHARE_UPDATE_API_ERROR", NeteaseUtils.exception2String(e));
		}
		return null;
	}

}
