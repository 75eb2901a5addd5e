package calvofen.com.sdk.models;

public enum ConferenceQuality {
    ULTRA_HIGH;

    public String StringValue() {
        return name();
    }
}
