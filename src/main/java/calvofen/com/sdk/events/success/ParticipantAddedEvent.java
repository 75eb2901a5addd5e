package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * Push: a participant was added to the conference.
 */
public class ParticipantAddedEvent {
    private DefaultConferenceUser user;

    public DefaultConferenceUser getUser() {
        return user;
    }
}
