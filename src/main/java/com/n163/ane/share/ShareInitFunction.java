/*
 * Share initialization needs no work; the call does nothing and returns null.
 */
package com.n163.ane.share;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 初始化分享，无需操作
 */
public class ShareInitFunction implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		return null;
	}

}
