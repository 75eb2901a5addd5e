package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * An invited user, and its entry in the conference when it has one.
 */
public class ConferenceRefreshedEvent {
    private final String userId;
    private final DefaultConferenceUser user;

    public ConferenceRefreshedEvent(String userId, DefaultConferenceUser user) {
        this.userId = userId;
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public DefaultConferenceUser getUser() {
        return user;
    }
}
