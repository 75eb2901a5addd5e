package calvofen.com.sdk.events.success;

import android.content.Intent;

/**
 * Asks the application to get the screen-capture permission: start this intent for a result, and
 * hand the returned data to the conference service's startScreenShare(intent, width, height).
 */
public class ScreenShareRequestEvent {
    private final Intent captureIntent;

    public ScreenShareRequestEvent(Intent captureIntent) {
        this.captureIntent = captureIntent;
    }

    public Intent getCaptureIntent() {
        return captureIntent;
    }
}
