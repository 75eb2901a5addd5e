package calvofen.com.sdk.core.services;

import android.content.Context;
import android.media.projection.MediaProjectionManager;

import org.greenrobot.eventbus.EventBus;

import calvofen.com.sdk.events.success.ScreenShareRequestEvent;

/**
 * Asks the application for the screen-capture permission that a screen share needs.
 */
public class ScreenShareService {
    private final Context context;

    public ScreenShareService(Context context) {
        this.context = context;
    }

    /**
     * Posts a ScreenShareRequestEvent with the screen-capture intent; the application starts it for
     * a result and hands the result to startScreenShare(intent, width, height).
     */
    public void sendRequestStartScreenShare() {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        EventBus.getDefault().post(new ScreenShareRequestEvent(manager.createScreenCaptureIntent()));
    }
}
