package calvofen.com.sdk.models;

/**
 * One entry of a conference's history: what a user did, and when (milliseconds since the epoch).
 */
public class HistoryConference {
    private String userId;
    private String type;
    private long timestamp;

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
