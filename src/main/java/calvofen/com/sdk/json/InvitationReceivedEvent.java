package calvofen.com.sdk.json;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConference;

/**
 * Push: the user is invited to a conference. userId is the inviting user's id.
 */
public class InvitationReceivedEvent {
    private String conferenceId;
    private String userId;
    private DefaultConference conference;
    private UserInviter inviter;
    private List<String> invitations;

    public static class UserInviter {
        public String userId;
        public String externalId;
        public String nickName;
        public String externalAvatarUrl;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserId() {
        return userId;
    }

    public DefaultConference getConference() {
        return conference;
    }

    public UserInviter getInviter() {
        return inviter;
    }

    /** The ids of the users invited. */
    public List<String> getInvitations() {
        return invitations;
    }
}
