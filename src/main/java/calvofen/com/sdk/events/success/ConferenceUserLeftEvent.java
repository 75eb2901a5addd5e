/*
 * User event for a departed user; its stream is always null, so getMediaStream returns null.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * A user left the conference.
 */
public class ConferenceUserLeftEvent extends ConferenceUserEvent {
    public ConferenceUserLeftEvent(DefaultConferenceUser user) {
        super(user, null);
    }
}
