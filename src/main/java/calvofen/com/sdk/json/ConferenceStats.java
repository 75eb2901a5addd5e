package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The media server's statistics of a conference: the quality score (MOS) of each user.
 */
public class ConferenceStats {
    private String conference_id;
    @JsonProperty
    private Map<String, Float> scores = new HashMap<>();

    public String getConference_id() {
        return conference_id;
    }

    /** The user's score, 0 when the statistics hold none for it. */
    public float getScore(String userId) {
        Float score = scores.get(userId);
        return null != score ? score : 0f;
    }
}
