package calvofen.com.sdk.events.success;

/**
 * Push: the status of a participant changed. status is the name of a ConferenceUserStatus.
 */
public class ParticipantUpdatedEvent {
    private String userId;
    private String status;
    private String confId;

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public String getConfId() {
        return confId;
    }
}
