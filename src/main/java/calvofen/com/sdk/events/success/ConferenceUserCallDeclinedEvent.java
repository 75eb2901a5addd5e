/*
 * Conference event whose alias is always null, because only the conference id is passed up; it
 * adds the declining user's id and a status string.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceEvent;

/**
 * A user declined the call.
 */
public class ConferenceUserCallDeclinedEvent extends ConferenceEvent {
    private final String userId;
    private final String status;

    public ConferenceUserCallDeclinedEvent(String conferenceId, String userId, String status) {
        super(conferenceId, null);
        this.userId = userId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }
}
