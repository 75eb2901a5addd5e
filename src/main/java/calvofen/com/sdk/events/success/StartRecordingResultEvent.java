/*
 * Passes the success flag, and optionally a message, of a recording start's answer to ResultEvent,
 * adding no state of its own.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a recording start.
 */
public class StartRecordingResultEvent extends ResultEvent {
    public StartRecordingResultEvent(boolean success) {
        super(success);
    }

    public StartRecordingResultEvent(String message, boolean success) {
        super(message, success);
    }
}
