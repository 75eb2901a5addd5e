package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a broadcast: the message sent to the conference.
 */
public class BroadcastEvent {
    @JsonProperty
    private final String message;

    public BroadcastEvent(String message) {
        this.message = message;
    }
}
