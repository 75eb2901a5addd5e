package calvofen.com.sdk.events;

/**
 * The shape that most of the SDK's results share: whether it succeeded, and a message.
 */
public abstract class ResultEvent {
    private final String message;
    private final boolean success;

    protected ResultEvent(boolean success) {
        this(null, success);
    }

    protected ResultEvent(String message, boolean success) {
        this.message = message;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String message() {
        return message;
    }
}
