package com.n163.ane.misc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Called from AIR. Takes the video container off the screen.
 */
public class VideoCloseFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        VideoManager.getInstance().closeVideo();
        return null;
    }
}
