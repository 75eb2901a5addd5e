/*
 * Rejection carrying a DeclineConferenceResultEvent, the same type a successful decline resolves
 * to; it passes no cause.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;

/**
 * The decline failed.
 */
public class PromiseDeclineConferenceResultEventException extends PromiseEventException {
    public PromiseDeclineConferenceResultEventException(DeclineConferenceResultEvent event) {
        super(event, null);
    }
}
