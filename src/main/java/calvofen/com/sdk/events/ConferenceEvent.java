package calvofen.com.sdk.events;

/**
 * An event about one conference: its id and, when known, its alias.
 */
public abstract class ConferenceEvent {
    private final String conferenceId;
    private final String conferenceAlias;

    protected ConferenceEvent(String conferenceId, String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }
}
