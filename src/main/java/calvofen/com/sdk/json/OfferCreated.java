/*
 * Extends the server's offer for a peer with that peer's conference, external id, name, avatar and
 * device; the class never assigns these, so they stay unset until filled from outside.
 */
package calvofen.com.sdk.json;

/**
 * Push: the server offers the media of a peer of the conference.
 */
public class OfferCreated extends OfferResponse {
    private String conferenceId;
    private String externalId;
    private String name;
    private String avatarUrl;
    private String device;
    /**
     * A primitive, so when nothing sets it, isMaster returns false rather than null.
     */
    private boolean master;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDevice() {
        return device;
    }

    public boolean isMaster() {
        return master;
    }
}
