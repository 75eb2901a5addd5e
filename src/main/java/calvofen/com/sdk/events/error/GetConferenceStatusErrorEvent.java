package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The status of a conference could not be read.
 */
public class GetConferenceStatusErrorEvent extends ResultEvent {
    public GetConferenceStatusErrorEvent(String message) {
        super(message, false);
    }
}
