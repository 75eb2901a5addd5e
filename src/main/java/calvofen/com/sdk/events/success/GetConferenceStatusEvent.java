package calvofen.com.sdk.events.success;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * The status of a conference: its type and its users with their statuses.
 */
public class GetConferenceStatusEvent {
    private String conferenceId;
    private String type;
    private List<DefaultConferenceUser> conferenceUsers;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getType() {
        return type;
    }

    public List<DefaultConferenceUser> getConferenceUsers() {
        return conferenceUsers;
    }
}
