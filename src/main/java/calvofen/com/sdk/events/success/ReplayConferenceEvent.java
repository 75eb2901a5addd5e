package calvofen.com.sdk.events.success;

/**
 * Answer to a replay: the conference that plays the recording.
 */
public class ReplayConferenceEvent {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
