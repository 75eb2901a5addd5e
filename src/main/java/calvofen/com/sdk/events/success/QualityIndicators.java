package calvofen.com.sdk.events.success;

/**
 * The quality score (MOS) of the user's own connection.
 */
public class QualityIndicators {
    private final float mos;

    public QualityIndicators(float mos) {
        this.mos = mos;
    }

    public float getMos() {
        return mos;
    }
}
