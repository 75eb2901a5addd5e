package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.models.SubscribeConference;

/**
 * The user now receives the conference's events.
 */
public class SubscribeConferenceEvent extends WrappedEvent<SubscribeConference> {
    public SubscribeConferenceEvent(SubscribeConference event) {
        super(event);
    }
}
