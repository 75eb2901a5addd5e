/*
 * Mutable state of one conference, created on first lookup by ConferenceInformationHolder. Its
 * getters hand out the live map and list, so callers change them in place.
 */
package calvofen.com.sdk.core.abs.information;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvofen.com.sdk.core.ConferenceSimpleState;
import calvofen.com.sdk.models.impl.DefaultConference;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * What the SDK knows of one conference.
 */
public class ConferenceInformation {
    /**
     * Starts as an empty conference, so getConference gives non-null until setConference is given
     * null.
     */
    private DefaultConference conference = new DefaultConference();
    private ConferenceSimpleState conferenceType = ConferenceSimpleState.NONE;
    private final Map<String, String> userIdsCached = new HashMap<>();
    /**
     * Final and handed out live: changes go through the list itself.
     */
    private final List<DefaultConferenceUser> lastInvitationReceived = new ArrayList<>();

    public DefaultConference getConference() {
        return conference;
    }

    public void setConference(DefaultConference conference) {
        this.conference = conference;
    }

    public ConferenceSimpleState getConferenceType() {
        return conferenceType;
    }

    public void setConferenceType(ConferenceSimpleState conferenceType) {
        this.conferenceType = conferenceType;
    }

    /** User id to external id. */
    public Map<String, String> getUserIdsCached() {
        return userIdsCached;
    }

    public List<DefaultConferenceUser> getLastInvitationReceived() {
        return lastInvitationReceived;
    }
}
