/*
 * Keeps the started conference as given; event() returns that DefaultConference itself, not a
 * separate event object, and null passes through.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConference;

/**
 * Push: the user's own conference started.
 */
public class OwnConferenceStartedEvent {
    private final DefaultConference event;

    public OwnConferenceStartedEvent(DefaultConference event) {
        this.event = event;
    }

    public DefaultConference event() {
        return event;
    }
}
