/*
 * A HorizontalScrollView that records its latest scroll offsets from onScrollChanged and returns
 * them through getXY. EnlargeView reads the horizontal offset so it can keep the same part of the
 * wave in view after a zoom changes its width. Touch handling goes to the superclass.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView {
    public HScrollView(Context context) {
        super(context);
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Last offsets passed to onScrollChanged; both stay 0 until the first scroll.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Returns a new two-element array each call: the horizontal offset, then the vertical one.
     */
    public int[] getXY() {
        return new int[] {scrollX, scrollY};
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollX = l;
        scrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean r = super.onTouchEvent(ev);
        Log.i("lyj", "--------action scroll:" + ev.getAction() + ", result:" + r);

        // super always handles the event; ACTION_MOVE is always reported as consumed, other
        // actions report super's result.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return r;
    }
}
