package calvofen.com.sdk.events;

/**
 * An event that carries what the server sent.
 */
public abstract class WrappedEvent<T> {
    private final T event;

    protected WrappedEvent(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }
}
