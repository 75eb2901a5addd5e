package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The user is logged out.
 */
public class SdkLogoutSuccessEvent extends ResultEvent {
    public SdkLogoutSuccessEvent(String message) {
        super(message, true);
    }
}
