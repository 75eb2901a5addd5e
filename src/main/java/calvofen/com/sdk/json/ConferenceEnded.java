package calvofen.com.sdk.json;

/**
 * Push: a conference ended.
 */
public class ConferenceEnded {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
