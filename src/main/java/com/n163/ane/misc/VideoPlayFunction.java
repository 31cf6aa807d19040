package com.n163.ane.misc;

import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;

/**
 * Called from AIR with the video's file path. Attaches the video container to the root container;
 * the end of playback comes back as PLAYBACK_DID_FINISH.
 */
public class VideoPlayFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        try {
            VideoManager manager = VideoManager.getInstance();
            ViewGroup container = manager.getVideoContainer(args[0].getAsString());
            if (container.getParent() == null) {
                manager.getRootContainer().addView(container);
            }
        } catch (Throwable t) {
            context.dispatchStatusEventAsync("VIDEO_PLAY_ERROR", NeteaseUtils.exception2String(t));
        }
        return null;
    }
}
