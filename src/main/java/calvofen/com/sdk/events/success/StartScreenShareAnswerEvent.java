package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a screen share start.
 */
public class StartScreenShareAnswerEvent extends ResultEvent {
    public StartScreenShareAnswerEvent(boolean success) {
        super(success);
    }
}
