/*
 * User event that carries both the joined user and a MediaStream, unlike the left and quality
 * events, which always pass a null stream.
 */
package calvofen.com.sdk.events.success;

import com.calvofen.android.media.MediaStream;
import calvofen.com.sdk.events.ConferenceUserEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * A user joined the conference.
 */
public class ConferenceUserJoinedEvent extends ConferenceUserEvent {
    public ConferenceUserJoinedEvent(DefaultConferenceUser user, MediaStream stream) {
        super(user, stream);
    }
}
