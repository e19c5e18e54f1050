/*
 * Implemented by SocketClientThread, which closes its connection when this is called.
 */
package com.symetia.ecg.axd.lib.serverplayback.socket.interfaces;

/**
 * 心跳线程发现连接已断开时的回调
 */
public interface SocketCloseInterface {
    void onSocketDisconnection();
}
