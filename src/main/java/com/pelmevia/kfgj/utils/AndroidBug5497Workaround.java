package com.pelmevia.kfgj.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps a screen's content above the soft keyboard where the window does not resize for it
 * (e.g. web pages, issue 5497): while the keyboard covers more than a quarter of the screen, the
 * content is given the height left visible.
 */
public class AndroidBug5497Workaround {

    private final View mChild;
    private int mVisibleHeight;

    public static void assistActivity(Activity activity) {
        View child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (child != null) {
            new AndroidBug5497Workaround(child);
        }
    }

    private AndroidBug5497Workaround(View child) {
        mChild = child;
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect visible = new Rect();
        mChild.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom - visible.top;
        if (height != mVisibleHeight) {
            int full = mChild.getRootView().getHeight();
            mChild.getLayoutParams().height = full - height > full / 4 ? height : FrameLayout.LayoutParams.MATCH_PARENT;
            mChild.requestLayout();
            mVisibleHeight = height;
        }
    }
}
