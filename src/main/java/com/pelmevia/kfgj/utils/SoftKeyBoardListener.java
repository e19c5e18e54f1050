package com.pelmevia.kfgj.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes on a screen, from the change of its visible
 * height (more than 200 px counts as the keyboard); the height passed is the keyboard's.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private static final int KEYBOARD_MIN = 200;

    private final View mRootView;
    private final OnSoftKeyBoardChangeListener mListener;
    private int mVisibleHeight;

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity.getWindow().getDecorView(), listener);
    }

    private SoftKeyBoardListener(View rootView, OnSoftKeyBoardChangeListener listener) {
        mRootView = rootView;
        mListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayout);
    }

    private void onLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int height = visible.height();
        if (mVisibleHeight == 0) {
            mVisibleHeight = height;
        } else if (mVisibleHeight - height > KEYBOARD_MIN) {
            mListener.keyBoardShow(mVisibleHeight - height);
            mVisibleHeight = height;
        } else if (height - mVisibleHeight > KEYBOARD_MIN) {
            mListener.keyBoardHide(height - mVisibleHeight);
            mVisibleHeight = height;
        }
    }
}
