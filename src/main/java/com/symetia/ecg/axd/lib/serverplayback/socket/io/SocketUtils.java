/*
 * Static helpers for a line-based socket client: host and port come from system properties with
 * defaults, streams and writers are closed with null checks, a shared monitor pairs waitFor with
 * notifyWaiters, and writeLine sends one line. Checked exceptions are caught and printed rather
 * than thrown, so callers get no failure signal.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketUtils {
    public static String serverIp = System.getProperty("ecg.socket.host", "203.0.113.10");
    public static int serverPort = Integer.getInteger("ecg.socket.port", 10001);

    private static final String tag = "a";

    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void closeWriter(PrintWriter writer) {
        if (writer != null) {
            writer.close();
        }
    }

    public static void notifyWaiters(Object object) {
        synchronized (object) {
            object.notifyAll();
        }
    }

    /**
     * Returns after a notify, the timeout or an interrupt alike, and the caller cannot tell which;
     * a timeout of 0 waits until notified.
     */
    public static void waitFor(Object object, long timeout) {
        synchronized (object) {
            try {
                object.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向服务器发送一行命令请求
     * @param request 请求内容
     * @param writer 向服务器输出数据的writer，发送一行数据，自动换行
     */
    public static void writeLine(String request, PrintWriter writer) {
        if (request == null) {
            return;
        }
        if (writer != null) {
            writer.println(request);
        }
    }

    /**
     * 关闭输入流
     */
    public static void shutdownInput(Socket socket) {
        try {
            // Socket.shutdownInput throws when the socket is closed or its input is already shut
            // down, so both cases return early and a repeated call does nothing.
            if (socket.isClosed() || socket.isInputShutdown()) {
                return;
            }
            socket.shutdownInput();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
