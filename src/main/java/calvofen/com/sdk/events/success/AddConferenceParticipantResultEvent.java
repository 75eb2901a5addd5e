/*
 * Result that can report either outcome: the one-argument constructor leaves the message null, and
 * the two-argument one sets it.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to an invitation.
 */
public class AddConferenceParticipantResultEvent extends ResultEvent {
    public AddConferenceParticipantResultEvent(boolean success) {
        super(success);
    }

    public AddConferenceParticipantResultEvent(String message, boolean success) {
        super(message, success);
    }
}
