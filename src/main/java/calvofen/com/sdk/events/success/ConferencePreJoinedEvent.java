package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceEvent;

/**
 * The conference was joined; posted just before ConferenceJoinedSuccessEvent.
 */
public class ConferencePreJoinedEvent extends ConferenceEvent {
    public ConferencePreJoinedEvent(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
