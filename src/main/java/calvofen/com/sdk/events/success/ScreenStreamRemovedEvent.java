package calvofen.com.sdk.events.success;

/**
 * A peer's screen share stream ended.
 */
public class ScreenStreamRemovedEvent {
    private final String peer;

    public ScreenStreamRemovedEvent(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }
}
