package com.n163.ane.misc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;

/**
 * Called from AIR with url, left, top, right and bottom margins in pixels. Opens the web view.
 */
public class WebViewOpenFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        try {
            WebViewManager.getInstance().createWebView(args[0].getAsString(), args[1].getAsInt(),
                    args[2].getAsInt(), args[3].getAsInt(), args[4].getAsInt());
        } catch (Throwable t) {
            context.dispatchStatusEventAsync("WEB_VIEW_OPEN_ERROR", NeteaseUtils.exception2String(t));
        }
        return null;
    }
}
