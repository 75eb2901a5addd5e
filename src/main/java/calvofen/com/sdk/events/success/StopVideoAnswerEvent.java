package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a video stop.
 */
public class StopVideoAnswerEvent extends ResultEvent {
    public StopVideoAnswerEvent(boolean success) {
        super(success);
    }
}
