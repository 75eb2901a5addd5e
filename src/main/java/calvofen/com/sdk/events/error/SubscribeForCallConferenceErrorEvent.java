/*
 * Failure result that also keeps the id of the conference whose call subscription failed, so the
 * message can be matched to that conference.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The subscription to a conference's start failed.
 */
public class SubscribeForCallConferenceErrorEvent extends ResultEvent {
    private final String conferenceId;

    public SubscribeForCallConferenceErrorEvent(String conferenceId, String message) {
        super(message, false);
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
