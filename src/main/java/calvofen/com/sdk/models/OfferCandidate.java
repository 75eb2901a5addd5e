/*
 * Holds one ICE candidate's mid, mLine and sdp strings; the class never assigns them, so each
 * stays null until filled from outside. getmLine reads mLine.
 */
package calvofen.com.sdk.models;

/**
 * An ICE candidate of an offer.
 */
public class OfferCandidate {
    private String mid;
    private String mLine;
    private String sdp;

    public String getMid() {
        return mid;
    }

    public String getmLine() {
        return mLine;
    }

    public String getSdp() {
        return sdp;
    }
}
