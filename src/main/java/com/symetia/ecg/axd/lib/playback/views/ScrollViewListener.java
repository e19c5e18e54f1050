/*
 * Receives a LinkageHScrollView's scroll changes as new and old x, y offsets.
 */
package com.symetia.ecg.axd.lib.playback.views;

/**
 * LinkageHScrollView 的滚动监听
 */
public interface ScrollViewListener {
    void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy);
}
