/*
 * ConferenceEvent with the joined conference's id and alias; ConferencePreJoinedEvent carries the
 * same pair.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceEvent;

/**
 * The conference was joined.
 */
public class ConferenceJoinedSuccessEvent extends ConferenceEvent {
    public ConferenceJoinedSuccessEvent(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
