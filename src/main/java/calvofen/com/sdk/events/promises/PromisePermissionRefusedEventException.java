/*
 * Rejection holding a PermissionRefusedEvent, so its message reads like "MICROPHONE permission
 * refused"; no cause is attached.
 */
package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.error.PermissionRefusedEvent;

/**
 * A permission is missing.
 */
public class PromisePermissionRefusedEventException extends PromiseEventException {
    public PromisePermissionRefusedEventException(PermissionRefusedEvent event) {
        super(event, null);
    }
}
