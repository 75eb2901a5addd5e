package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The conference could not be replayed.
 */
public class ReplayConferenceErrorEvent extends ResultEvent {
    public ReplayConferenceErrorEvent(String message) {
        super(message, false);
    }
}
