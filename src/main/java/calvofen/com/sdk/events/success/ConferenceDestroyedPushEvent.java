/*
 * Holds a ConferenceDestroyedPush payload, read through getPush; it does not extend WrappedEvent,
 * so it has no getEvent.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.json.ConferenceDestroyedPush;

/**
 * Push: a conference was destroyed.
 */
public class ConferenceDestroyedPushEvent {
    private final ConferenceDestroyedPush push;

    public ConferenceDestroyedPushEvent(ConferenceDestroyedPush push) {
        this.push = push;
    }

    public ConferenceDestroyedPush getPush() {
        return push;
    }
}
