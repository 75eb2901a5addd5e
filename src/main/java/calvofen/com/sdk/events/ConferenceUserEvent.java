package calvofen.com.sdk.events;

import com.calvofen.android.media.MediaStream;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * An event about one user of the conference, with its stream when one has arrived.
 */
public abstract class ConferenceUserEvent {
    private final DefaultConferenceUser user;
    private final MediaStream mediaStream;

    protected ConferenceUserEvent(DefaultConferenceUser user, MediaStream mediaStream) {
        this.user = user;
        this.mediaStream = mediaStream;
    }

    public DefaultConferenceUser getUser() {
        return user;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }
}
