package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a replay: where in the recording to start, in milliseconds.
 */
public class SdkConferenceReplayBody {
    @JsonProperty
    private final long offset;

    public SdkConferenceReplayBody(long offset) {
        this.offset = offset;
    }
}
