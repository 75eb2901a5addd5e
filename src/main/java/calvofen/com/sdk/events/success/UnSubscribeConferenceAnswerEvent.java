package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The server's answer to the end of a subscription to a conference's events.
 */
public class UnSubscribeConferenceAnswerEvent extends ResultEvent {
    public UnSubscribeConferenceAnswerEvent(boolean success) {
        super(success);
    }

    public UnSubscribeConferenceAnswerEvent(boolean success, String message) {
        super(message, success);
    }
}
