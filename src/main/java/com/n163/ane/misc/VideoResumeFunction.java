/*
 * Extension function that restarts the shared VideoManager player from its paused position, does
 * nothing when there is none, and returns null.
 */
package com.n163.ane.misc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class VideoResumeFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        VideoManager.getInstance().resumeVideo();
        return null;
    }
}
