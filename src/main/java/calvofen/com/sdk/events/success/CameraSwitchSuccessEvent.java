/*
 * Successful result with a null message, plus a flag that is true for the front camera.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.ResultEvent;

/**
 * The camera was switched.
 */
public class CameraSwitchSuccessEvent extends ResultEvent {
    private final boolean isFrontCamera;

    public CameraSwitchSuccessEvent(boolean isFrontCamera) {
        super(true);
        this.isFrontCamera = isFrontCamera;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }
}
