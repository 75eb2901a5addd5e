/*
 * Rejection that wraps the ConferenceJoinedError event together with the underlying cause; its
 * message is the event's message.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.ConferenceJoinedError;

/**
 * The join failed.
 */
public class PromiseConferenceJoinedErrorException extends PromiseEventException {
    public PromiseConferenceJoinedErrorException(ConferenceJoinedError event, Throwable cause) {
        super(event, cause);
    }
}
