/* Stand-in for the maker's media engine, which no registry serves: one ICE candidate. */
package com.calvofen.android.media;

public class SdpCandidate {
    private final String sdpMid;
    private final int sdpMLineIndex;
    private final String sdp;

    public SdpCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    public String getSdpMid() {
        return sdpMid;
    }

    public int getSdpMLineIndex() {
        return sdpMLineIndex;
    }

    public String getSdp() {
        return sdp;
    }
}
