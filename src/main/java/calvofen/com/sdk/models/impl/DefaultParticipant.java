package calvofen.com.sdk.models.impl;

/**
 * A participant named in the answer to a join.
 */
public class DefaultParticipant {
    private String externalId;

    public String getExternalId() {
        return externalId;
    }
}
