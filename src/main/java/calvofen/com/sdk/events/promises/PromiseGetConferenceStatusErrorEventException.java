/*
 * Rejection for a failed status read that holds the GetConferenceStatusErrorEvent and the
 * throwable behind it; its message is the event's message.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.GetConferenceStatusErrorEvent;

/**
 * The status could not be read.
 */
public class PromiseGetConferenceStatusErrorEventException extends PromiseEventException {
    public PromiseGetConferenceStatusErrorEventException(GetConferenceStatusErrorEvent event, Throwable cause) {
        super(event, cause);
    }
}
