/*
 * Paints a prepared StaticLayout and turns the finger's horizontal travel between press and
 * release into page changes on a ProtocolDialog. setDialog and setLayout must come first: without
 * a layout nothing is drawn, and without a dialog a release changes no page.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one page of the protocol text; a horizontal swipe turns the page through the dialog.
 */
public class ProtocolContentView extends View {

    /**
     * Travel threshold in pixels; a release more than 50 away from the press turns the page, so an
     * up at 200 after a down at 300 gives -100 and calls nextPage.
     */
    private static final int SWIPE_DISTANCE = 50;

    private ProtocolDialog mDialog;
    private StaticLayout mLayout;
    private float mDownX;

    public ProtocolContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(ProtocolDialog dialog) {
        mDialog = dialog;
    }

    public void setLayout(StaticLayout layout) {
        mLayout = layout;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayout != null) {
            mLayout.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mDialog != null) {
            float distance = event.getX() - mDownX;
            if (distance < -SWIPE_DISTANCE) {
                mDialog.nextPage();
            } else if (distance > SWIPE_DISTANCE) {
                mDialog.prePage();
            }
        }
        // Returning true for the down event is what makes the view receive the matching up event.
        return true;
    }
}
