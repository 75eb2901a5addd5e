package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to a video start.
 */
public class StartVideoAnswerEvent extends ResultEvent {
    public StartVideoAnswerEvent(boolean success) {
        super(success);
    }
}
