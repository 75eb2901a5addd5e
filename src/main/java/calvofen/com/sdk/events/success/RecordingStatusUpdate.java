/*
 * Hands the recording push to WrappedEvent unchanged and adds no state; the status, user and time
 * stay in the wrapped RecordingStatusUpdateEvent.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;

/**
 * Push: a conference's recording started or stopped.
 */
public class RecordingStatusUpdate extends WrappedEvent<RecordingStatusUpdateEvent> {
    public RecordingStatusUpdate(RecordingStatusUpdateEvent event) {
        super(event);
    }
}
