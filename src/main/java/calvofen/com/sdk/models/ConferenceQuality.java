/*
 * Names the conference quality levels; stringValue returns the constant's own name, so ULTRA_HIGH
 * gives "ULTRA_HIGH".
 */
package calvofen.com.sdk.models;

public enum ConferenceQuality {
    ULTRA_HIGH;

    public String stringValue() {
        return name();
    }
}
