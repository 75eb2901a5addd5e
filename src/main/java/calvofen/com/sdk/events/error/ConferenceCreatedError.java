package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The conference could not be created.
 */
public class ConferenceCreatedError extends ResultEvent {
    public ConferenceCreatedError(String message) {
        super(message, false);
    }
}
