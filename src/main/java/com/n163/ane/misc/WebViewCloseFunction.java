package com.n163.ane.misc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Called from AIR. Takes the web view off the screen.
 */
public class WebViewCloseFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        WebViewManager.getInstance().closeWebView();
        return null;
    }
}
