package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ConferenceEvent;

/**
 * The user will no longer learn when the conference starts.
 */
public class UnSubscribeFromConferenceAnswerEvent extends ConferenceEvent {
    public UnSubscribeFromConferenceAnswerEvent(String conferenceId) {
        super(conferenceId, null);
    }
}
