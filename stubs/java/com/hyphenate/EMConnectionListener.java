// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate; the served hyphenate-chat 3.9.2
// lacks callManager and CONNECTION_CONFLICT, and the chat/call service is not rebuilt):
// told when the connection to the chat service comes up or goes down.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    /** @param errorCode why, one of EMError's codes */
    void onDisconnected(int errorCode);
}
