package calvofen.com.sdk.json;

import java.util.List;

import calvofen.com.sdk.models.OfferCandidate;
import calvofen.com.sdk.models.OfferDescription;

/**
 * An offer of the server for one user's media, with its ICE candidates.
 */
public class OfferResponse {
    private String userId;
    private OfferDescription description;
    private List<OfferCandidate> candidates;

    public String getUserId() {
        return userId;
    }

    public OfferDescription getDescription() {
        return description;
    }

    public List<OfferCandidate> getCandidates() {
        return candidates;
    }
}
