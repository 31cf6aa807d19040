/*
 * Builds a bit mask of the share platforms the SDK has: Weixin 1, Weibo 2, Yixin 4 and QQ 8, the
 * same bits ShareFunction reads. For example, Weixin plus QQ gives 9. A failing probe is only
 * logged and adds no bit. The mask is returned as an int, or null if the return object cannot be
 * created.
 */
package com.n163.ane.share;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.n163.ane.NeteaseExtension;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

public class ShareHasPlatformFunction implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		int plats = 0;
		try
		{
			// Each probe has its own try, so one failing platform does not stop the others. A bit
			// is added only for a platform the SDK has.
			try
			{
				if (SdkMgr.getInst().ntHasPlatform("Weixin"))
					plats += 1;
			}catch( Exception e )
			{
				Log.e(NeteaseExtension.TAG, NeteaseUtils.exception2String(e));
			}
			
			try
			{
				if (SdkMgr.getInst().ntHasPlatform("Weibo"))
					plats += 2;
			}catch( Exception e )
			{
				Log.e(NeteaseExtension.TAG, NeteaseUtils.exception2String(e));
			}
			
			try
			{
				if (SdkMgr.getInst().ntHasPlatform("Yixin"))
					plats += 4;
			}catch( Exception e )
			{
				Log.e(NeteaseExtension.TAG, NeteaseUtils.exception2String(e));
			}
			
			try
			{
				if (SdkMgr.getInst().ntHasPlatform("QQ"))
					plats += 8;
			}catch( Exception e )
			{
				Log.e(NeteaseExtension.TAG, NeteaseUtils.exception2String(e));
			}
			
		} catch (Throwable e)
		{
			// This is reached only by a Throwable that is not an Exception, since each probe
			// catches its own Exceptions; plats keeps the bits found so far.
			context.dispatchStatusEventAsync("SHARE_HAS_PLATFORM_ERROR", NeteaseUtils.exception2String(e));
		}
		try {
			return FREObject.newObject(plats);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}

}
