/*
 * Drains a queue of outgoing text lines onto a PrintWriter on its own thread. enqueue adds a line
 * and wakes the thread through SocketUtils.notifyWaiters on the queue, and the run loop polls and
 * waits on that same queue. finishWhenIdle lets the loop send what is already queued and then shut
 * down. shutdown stops at once, interrupting the thread and closing the writer.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.thread;

import android.util.Log;

import com.symetia.ecg.axd.lib.serverplayback.socket.io.SocketUtils;

import java.io.PrintWriter;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendThread extends Thread {
    private static final String TAG = SendThread.class.getSimpleName();

    private volatile String threadName;
    private volatile boolean closeWhenIdle;
    private final PrintWriter writer;
    private volatile boolean stopped = false;
    protected volatile ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    public SendThread(String name, PrintWriter oos) {
        threadName = name;
        this.writer = oos;
    }

    /**
     * Drops lines not yet polled; a line the loop has already taken is still written.
     */
    public void clearQueue() {
        queue.clear();
    }

    public void enqueue(String message) {
        queue.add(message);
        SocketUtils.notifyWaiters(queue);
    }

    public void setCloseWhenIdle(boolean closeWhenIdle) {
        this.closeWhenIdle = closeWhenIdle;
    }

    public void shutdown() {
        stopped = true;
        this.interrupt();

        if (null != writer) {
            synchronized (writer) {
                SocketUtils.closeWriter(writer);
            }
        }
    }

    public void finishWhenIdle() {
        closeWhenIdle = true;
        SocketUtils.notifyWaiters(queue);
    }

    @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        final String originalName = thread.getName();
        thread.setName("Processing-" + threadName);

        try {
            while (!stopped) {
                String request;
                // Polling and the decision to wait happen while holding the queue lock. The thread
                // waits only when nothing was polled and closeWhenIdle is still false.
                synchronized (queue) {
                    request = queue.poll();
                    if (null == request && !closeWhenIdle) {
                        SocketUtils.waitFor(queue, 0L);
                    }
                }

                // An empty poll either ends the thread when closing on idle, through shutdown
                // setting stopped, or loops back to poll again after a wake-up.
                if (null == request) {
                    if (closeWhenIdle) {
                        shutdown();
                    }

                    continue;
                }

                if (null != writer) {
                    synchronized (writer) {
                        SocketUtils.writeLine(request, writer);
                    }
                }
            }
        } finally {
            // The writer is closed on every exit, even when shutdown has already closed it.
            if (null != writer) {
                synchronized (writer) {
                    SocketUtils.closeWriter(writer);
                }
            }
            thread.setName(originalName);
            Log.i(TAG, "SocketSendThread finish");
        }
    }
}
