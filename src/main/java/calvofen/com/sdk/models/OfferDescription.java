package calvofen.com.sdk.models;

/**
 * The session description of an offer.
 */
public class OfferDescription {
    private String type;
    private String sdp;

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }
}
