package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server refused the leave, or could not be reached.
 */
public class ConferenceLeftError extends ResultEvent {
    public ConferenceLeftError(String message) {
        super(message, false);
    }
}
