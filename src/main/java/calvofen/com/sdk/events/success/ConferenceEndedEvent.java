/*
 * WrappedEvent around a ConferenceEnded payload, which listeners read through getEvent.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.json.ConferenceEnded;

/**
 * Push: a conference ended.
 */
public class ConferenceEndedEvent extends WrappedEvent<ConferenceEnded> {
    public ConferenceEndedEvent(ConferenceEnded event) {
        super(event);
    }
}
