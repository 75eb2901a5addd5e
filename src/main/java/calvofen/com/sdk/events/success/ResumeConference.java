/*
 * Carries a join's answer: conference id, alias and participant list. Nothing here assigns them,
 * so each stays null until filled from outside; check participants for null before iterating.
 */
package calvofen.com.sdk.events.success;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultParticipant;

/**
 * Answer to a join: the conference joined and its participants.
 */
public class ResumeConference {
    private String conferenceId;
    private String conferenceAlias;
    private List<DefaultParticipant> participants;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public List<DefaultParticipant> getParticipants() {
        return participants;
    }
}
