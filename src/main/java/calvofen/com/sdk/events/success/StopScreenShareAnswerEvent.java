package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a screen share stop.
 */
public class StopScreenShareAnswerEvent extends ResultEvent {
    public StopScreenShareAnswerEvent(boolean success) {
        super(success);
    }
}
