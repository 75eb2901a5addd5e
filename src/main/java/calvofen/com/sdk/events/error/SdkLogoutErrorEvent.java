package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The logout failed on the server; the user is logged out locally.
 */
public class SdkLogoutErrorEvent extends ResultEvent {
    public SdkLogoutErrorEvent(String message) {
        super(message, false);
    }
}
