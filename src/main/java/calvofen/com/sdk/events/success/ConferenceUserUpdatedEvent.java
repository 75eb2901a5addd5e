package calvofen.com.sdk.events.success;

import com.calvofen.android.media.MediaStream;
import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * A user of the conference or its stream changed.
 */
public class ConferenceUserUpdatedEvent extends ConferenceUserEvent {
    public ConferenceUserUpdatedEvent(DefaultConferenceUser user, MediaStream stream) {
        super(user, stream);
    }
}
