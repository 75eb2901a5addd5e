package calvofen.com.sdk.models;

/**
 * What the server tells of a conference that started.
 */
public class ConferenceInfos {
    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }
}
