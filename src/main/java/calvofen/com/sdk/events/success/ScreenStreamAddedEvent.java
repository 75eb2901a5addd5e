/*
 * Pairs a peer id with its screen share MediaStream; both are set once in the constructor, are
 * final, and are read back unchanged.
 */
package calvofen.com.sdk.events.success;

import com.calvofen.android.media.MediaStream;

/**
 * A peer's screen share stream arrived.
 */
public class ScreenStreamAddedEvent {
    private final String peer;
    private final MediaStream stream;

    public ScreenStreamAddedEvent(String peer, MediaStream stream) {
        this.peer = peer;
        this.stream = stream;
    }

    public String getPeer() {
        return peer;
    }

    public MediaStream getStream() {
        return stream;
    }
}
