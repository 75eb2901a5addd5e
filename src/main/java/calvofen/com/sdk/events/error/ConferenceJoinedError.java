package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The conference could not be joined.
 */
public class ConferenceJoinedError extends ResultEvent {
    public ConferenceJoinedError(String message) {
        super(message, false);
    }
}
