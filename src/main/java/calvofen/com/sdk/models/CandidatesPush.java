package calvofen.com.sdk.models;

import com.calvofen.android.media.SdpCandidate;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the ICE candidates found for a peer.
 */
public class CandidatesPush {
    @JsonProperty
    private final SdpCandidate[] candidates;

    public CandidatesPush(SdpCandidate[] candidates) {
        this.candidates = candidates;
    }
}
