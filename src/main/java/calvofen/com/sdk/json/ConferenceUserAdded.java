/*
 * Holds the added user's conference, ids, name, avatar and status; the class never assigns them,
 * so each stays null until filled from outside.
 */
package calvofen.com.sdk.json;

/**
 * Push: a user was added to a conference.
 */
public class ConferenceUserAdded {
    private String conferenceId;
    private String userId;
    private String name;
    private String externalId;
    private String avatarUrl;
    /**
     * A raw string; ConferenceUserStatus.fromString can turn it into the enum, ignoring case, and
     * gives null for an unknown name.
     */
    private String status;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getStatus() {
        return status;
    }
}
