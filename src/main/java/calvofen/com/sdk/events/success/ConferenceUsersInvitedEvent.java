package calvofen.com.sdk.events.success;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * The users who are connecting to the conference; null when they could not be read.
 */
public class ConferenceUsersInvitedEvent {
    private final Iterable<DefaultConferenceUser> users;

    public ConferenceUsersInvitedEvent(Iterable<DefaultConferenceUser> users) {
        this.users = users;
    }

    public Iterable<DefaultConferenceUser> getUsers() {
        return users;
    }
}
