// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate; the served hyphenate-chat 3.9.2
// lacks callManager and CONNECTION_CONFLICT, and the chat/call service is not rebuilt):
// calls: names the broadcast an incoming call is announced with (CallReceiver receives it).
package com.hyphenate.chat;

public class EMCallManager {

    public static final String INCOMING_CALL_ACTION = "com.hyphenate.action.incomingcall";

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }
}
