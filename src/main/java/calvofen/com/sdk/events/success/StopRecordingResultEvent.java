/*
 * Passes the success flag, and optionally a message, of a recording stop's answer to ResultEvent,
 * adding no state of its own.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a recording stop.
 */
public class StopRecordingResultEvent extends ResultEvent {
    public StopRecordingResultEvent(boolean success) {
        super(success);
    }

    public StopRecordingResultEvent(String message, boolean success) {
        super(message, success);
    }
}
