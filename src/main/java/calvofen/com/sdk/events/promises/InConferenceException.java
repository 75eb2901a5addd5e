/*
 * Exception with the fixed message "Already in a conference" and no cause.
 */
package calvofen.com.sdk.events.promises;

public class InConferenceException extends Exception {
    public InConferenceException() {
        super("Already in a conference");
    }
}
