/*
 * A HorizontalScrollView that passes each scroll change, with the new and old offsets, to an
 * optional ScrollViewListener. The listener gets this view as the source, so one listener can
 * serve several scroll views and keep them in step.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class LinkageHScrollView extends HorizontalScrollView {
    /**
     * 滑动监听
     */
    private ScrollViewListener listener = null;

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollViewListener getScrollViewListener() {
        return listener;
    }

    /**
     * 设置当前view的滑动监听事件
     */
    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        listener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so the view's own scroll state is already updated when the
        // listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy);
        }

    }
}
