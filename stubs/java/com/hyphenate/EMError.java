// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate; the served hyphenate-chat 3.9.2
// lacks callManager and CONNECTION_CONFLICT, and the chat/call service is not rebuilt):
// the error codes the app tells apart.
package com.hyphenate;

public final class EMError {

    private EMError() {
    }

    /** the account was logged in on another device */
    public static final int CONNECTION_CONFLICT = 206;
    /** the account was removed from the service */
    public static final int USER_REMOVED = 207;
}
