package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.json.ConferenceUserAdded;

/**
 * Push: a user was added to the conference.
 */
public class ConferenceUserAddedEvent extends WrappedEvent<ConferenceUserAdded> {
    public ConferenceUserAddedEvent(ConferenceUserAdded event) {
        super(event);
    }
}
