package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.ParticipantAddedErrorEvent;

/**
 * The answer to a peer's offer was refused.
 */
public class PromiseParticipantAddedErrorEventException extends PromiseEventException {
    public PromiseParticipantAddedErrorEventException(ParticipantAddedErrorEvent event) {
        super(event, null);
    }
}
