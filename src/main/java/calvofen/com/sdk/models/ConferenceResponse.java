package calvofen.com.sdk.models;

/**
 * Answer to a conference creation: the conference's id and alias.
 */
public class ConferenceResponse {
    private String confId;
    private String confAlias;

    public String getConfId() {
        return confId;
    }

    public String getConfAlias() {
        return confAlias;
    }
}
