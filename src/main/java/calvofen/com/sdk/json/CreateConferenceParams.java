/*
 * Builds a creation body with chained setters that each return this, e.g. new
 * CreateConferenceParams().setStats(true).setConferenceAlias(alias); unset, stats is false and the
 * alias null.
 */
package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a conference creation.
 */
public class CreateConferenceParams {
    @JsonProperty
    private boolean stats;
    @JsonProperty
    private String conferenceAlias;

    public CreateConferenceParams setStats(boolean stats) {
        this.stats = stats;
        return this;
    }

    public CreateConferenceParams setConferenceAlias(String conferenceAlias) {
        this.conferenceAlias = conferenceAlias;
        return this;
    }
}
