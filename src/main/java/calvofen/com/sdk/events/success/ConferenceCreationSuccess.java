/*
 * Event with the created conference's id and alias; as a ConferenceEvent rather than a
 * ResultEvent, it has no success flag.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceEvent;

/**
 * The conference was created.
 */
public class ConferenceCreationSuccess extends ConferenceEvent {
    public ConferenceCreationSuccess(String conferenceId, String conferenceAlias) {
        super(conferenceId, conferenceAlias);
    }
}
