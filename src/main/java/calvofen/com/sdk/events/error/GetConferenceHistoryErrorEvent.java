package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The history of a conference could not be read.
 */
public class GetConferenceHistoryErrorEvent extends ResultEvent {
    public GetConferenceHistoryErrorEvent(String message) {
        super(message, false);
    }
}
