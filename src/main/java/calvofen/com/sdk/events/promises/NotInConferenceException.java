/*
 * Exception with the fixed message "Not in a conference" and no cause.
 */
package calvofen.com.sdk.events.promises;

public class NotInConferenceException extends Exception {
    public NotInConferenceException() {
        super("Not in a conference");
    }
}
