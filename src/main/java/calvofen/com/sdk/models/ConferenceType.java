package calvofen.com.sdk.models;

public enum ConferenceType {
    NORMAL(0),
    SCHEDULED(1);

    private final int id;

    ConferenceType(int id) {
        this.id = id;
    }

    /** The type with that id, null for an unknown id. */
    public static ConferenceType fromId(int id) {
        for (ConferenceType type : values()) {
            if (type.id == id) return type;
        }
        return null;
    }
}
