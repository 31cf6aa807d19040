/*
 * Extension function that pauses the shared VideoManager player, does nothing when there is none,
 * and returns null.
 */
package com.n163.ane.misc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class VideoPauseFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        VideoManager.getInstance().pauseVideo();
        return null;
    }
}
