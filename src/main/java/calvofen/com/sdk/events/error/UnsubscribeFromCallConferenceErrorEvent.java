package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The subscription to a conference's start could not be cancelled.
 */
public class UnsubscribeFromCallConferenceErrorEvent extends ResultEvent {
    private final String conferenceId;

    public UnsubscribeFromCallConferenceErrorEvent(String conferenceId, String message) {
        super(message, false);
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
