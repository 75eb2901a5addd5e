package calvofen.com.sdk.models.abs;

/**
 * A user of a conference, known by its calvofen id.
 */
public abstract class ConferenceUser {
    private String userId;

    protected ConferenceUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
