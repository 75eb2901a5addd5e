package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceEvent;

/**
 * The user will learn when the conference starts.
 */
public class SubscribeForCallConferenceAnswerEvent extends ConferenceEvent {
    public SubscribeForCallConferenceAnswerEvent(String conferenceId) {
        super(conferenceId, null);
    }
}
