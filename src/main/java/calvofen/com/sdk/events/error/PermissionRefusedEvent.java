/*
 * Failure event naming which of two permissions was missing; the message is built from the enum
 * name, for example "CAMERA permission refused".
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The application lacks a permission that the call needs.
 */
public class PermissionRefusedEvent extends ResultEvent {
    public enum Permission {
        MICROPHONE,
        CAMERA
    }

    private final Permission permission;

    public PermissionRefusedEvent(Permission permission) {
        super(permission + " permission refused", false);
        this.permission = permission;
    }

    public Permission getPermission() {
        return permission;
    }
}
