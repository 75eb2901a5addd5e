/*
 * Passes the success flag, and optionally a message, of a declined invitation straight to
 * ResultEvent and keeps no state of its own.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a declined invitation.
 */
public class DeclineConferenceResultEvent extends ResultEvent {
    public DeclineConferenceResultEvent(boolean success) {
        super(success);
    }

    public DeclineConferenceResultEvent(String message, boolean success) {
        super(message, success);
    }
}
