package calvofen.com.sdk.json;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * Push: the quality of the users of a conference.
 */
public class ConferenceQualityUpdated {
    private List<DefaultConferenceUser> user;

    public List<DefaultConferenceUser> getUser() {
        return user;
    }
}
