package calvofen.com.sdk.models;

public enum ConferenceUserStatus {
    IN_PROGRESS,
    CONNECTING,
    ON_AIR,
    LEFT,
    DECLINE;

    /** The status of that name, ignoring case; null for an unknown one. */
    public static ConferenceUserStatus fromString(String status) {
        for (ConferenceUserStatus value : values()) {
            if (value.name().equalsIgnoreCase(status)) return value;
        }
        return null;
    }
}
