/*
 * User event with the affected user only: its stream is always null, so getMediaStream returns
 * null.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * The quality of a user's connection changed.
 */
public class ConferenceUserQualityUpdatedEvent extends ConferenceUserEvent {
    public ConferenceUserQualityUpdatedEvent(DefaultConferenceUser user) {
        super(user, null);
    }
}
