/* Stand-in for the maker's media engine, which no registry serves: a session description and its ssrc. */
package com.calvofen.android.media.peer;

public class SdpDescription {
    private final String type;
    private final String sdp;

    public SdpDescription(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }

    /** The first a=ssrc value of the description, 0 when it has none. */
    public long getSsrc() {
        if (null != sdp) {
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("a=ssrc:")) return Long.parseLong(line.substring(7).split(" ")[0]);
            }
        }
        return 0;
    }
}
