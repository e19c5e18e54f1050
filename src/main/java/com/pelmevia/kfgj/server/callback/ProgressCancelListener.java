package com.pelmevia.kfgj.server.callback;

/**
 * Cancellation hook; BaseDisPosableObserver implements it by disposing itself if not yet disposed.
 */
public interface ProgressCancelListener {
    public void onCancelProgress();
}
