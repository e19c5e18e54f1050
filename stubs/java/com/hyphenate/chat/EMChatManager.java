// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate; the served hyphenate-chat 3.9.2
// lacks callManager and CONNECTION_CONFLICT, and the chat/call service is not rebuilt):
// the conversations of the logged-in user; a client with no service has none to load.
package com.hyphenate.chat;

public class EMChatManager {

    public void loadAllConversations() {
    }
}
