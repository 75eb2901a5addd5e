package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The subscription to a conference's events failed.
 */
public class SubscribeConferenceErrorEvent extends ResultEvent {
    public SubscribeConferenceErrorEvent(String message) {
        super(message, false);
    }
}
