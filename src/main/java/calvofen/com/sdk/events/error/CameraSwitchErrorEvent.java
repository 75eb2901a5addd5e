package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The camera could not be switched.
 */
public class CameraSwitchErrorEvent extends ResultEvent {
    public CameraSwitchErrorEvent(String message) {
        super(message, false);
    }
}
