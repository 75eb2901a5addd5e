package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The answer to a peer's offer was refused.
 */
public class ParticipantAddedErrorEvent extends ResultEvent {
    public ParticipantAddedErrorEvent(String message) {
        super(message, false);
    }
}
