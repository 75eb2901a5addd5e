package calvofen.com.sdk.models;

/**
 * Answer to a subscription: the conference whose events now reach the user.
 */
public class SubscribeConference {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
