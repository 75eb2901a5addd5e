package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;
import calvofen.com.sdk.json.OfferCreated;

/**
 * Push: the server offers the media of a peer.
 */
public class OfferCreatedEvent extends ResultEvent {
    private final OfferCreated offer;

    public OfferCreatedEvent(OfferCreated offer) {
        super(true);
        this.offer = offer;
    }

    public OfferCreated offer() {
        return offer;
    }
}
