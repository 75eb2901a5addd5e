/*
 * Passes the success flag, and optionally a message, of a broadcast's answer to ResultEvent,
 * adding no state of its own.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a broadcast message.
 */
public class SendBroadcastResultEvent extends ResultEvent {
    public SendBroadcastResultEvent(boolean success) {
        super(success);
    }

    public SendBroadcastResultEvent(String message, boolean success) {
        super(message, success);
    }
}
