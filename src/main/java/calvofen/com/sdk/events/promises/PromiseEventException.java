package calvofen.com.sdk.events.promises;

import calvofen.com.sdk.events.ResultEvent;

/**
 * A rejection that carries the event posted for it.
 */
public abstract class PromiseEventException extends Exception {
    private final ResultEvent event;

    protected PromiseEventException(ResultEvent event, Throwable cause) {
        super(event.message(), cause);
        this.event = event;
    }

    public ResultEvent getEvent() {
        return event;
    }
}
