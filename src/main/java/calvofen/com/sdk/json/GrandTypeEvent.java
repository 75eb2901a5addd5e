package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a token request: the OAuth grant asked for.
 */
public class GrandTypeEvent {
    @JsonProperty("grant_type")
    private final String grantType;

    public GrandTypeEvent(String grantType) {
        this.grantType = grantType;
    }
}
