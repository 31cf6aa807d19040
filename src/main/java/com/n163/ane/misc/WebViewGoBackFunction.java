/*
 * Extension function that moves the shared WebViewManager view back one page when it exists and
 * has history, and returns null.
 */
package com.n163.ane.misc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class WebViewGoBackFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        WebViewManager.getInstance().goBack();
        return null;
    }
}
