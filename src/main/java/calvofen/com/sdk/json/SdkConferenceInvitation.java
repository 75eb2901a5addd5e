package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of an invitation: the invited users by calvofen id and by external id.
 */
public class SdkConferenceInvitation {
    @JsonProperty
    private final List<String> calvofenIds;
    @JsonProperty
    private final List<String> externalIds;

    public SdkConferenceInvitation(List<String> calvofenIds, List<String> externalIds) {
        this.calvofenIds = calvofenIds;
        this.externalIds = externalIds;
    }
}
