package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;

/**
 * Push: a renegotiation of the media ended.
 */
public class RenegociationUpdate extends WrappedEvent<RenegociationEndedEvent> {
    public RenegociationUpdate(RenegociationEndedEvent event) {
        super(event);
    }
}
