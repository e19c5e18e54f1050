/*
 * Lazily creates one process-wide proxy around a cached thread pool and hands it to every caller.
 */
package com.pelmevia.kfgj.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work (image compression, countdowns).
 */
public class ThreadManager {

    private static ThreadPollProxy mThreadPollProxy;

    /**
     * Synchronized, so two threads that ask at the same time still share one proxy.
     */
    public static synchronized ThreadPollProxy getThreadPollProxy() {
        if (mThreadPollProxy == null) {
            mThreadPollProxy = new ThreadPollProxy();
        }
        return mThreadPollProxy;
    }

    public static class ThreadPollProxy {
        /**
         * The cached pool creates threads as work arrives and reuses idle ones, so tasks never
         * queue behind each other.
         */
        private final ExecutorService mExecutor = Executors.newCachedThreadPool();

        public void execute(Runnable runnable) {
            mExecutor.execute(runnable);
        }
    }
}
