package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.json.ConferenceQualityUpdated;

/**
 * Push: the quality of the users of a conference.
 */
public class QualityUpdatedEvent extends WrappedEvent<ConferenceQualityUpdated> {
    public QualityUpdatedEvent(ConferenceQualityUpdated event) {
        super(event);
    }
}
