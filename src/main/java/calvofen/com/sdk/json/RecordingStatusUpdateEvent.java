/*
 * Holds who changed a conference's recording, the new status and its time; the class never assigns
 * these, so they stay unset until filled from outside.
 */
package calvofen.com.sdk.json;

/**
 * Push: a conference's recording started or stopped.
 */
public class RecordingStatusUpdateEvent {
    private String conferenceId;
    private String userId;
    private String recordingStatus;
    /**
     * A primitive long, so an absent time reads as 0, not null.
     */
    private long timeStamp;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRecordingStatus() {
        return recordingStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
