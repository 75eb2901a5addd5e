/* Stand-in for the maker's media engine, which no registry serves: the local answer for a peer. */
package com.calvofen.android.media.peer;

public class SdpMessage {
    private final SdpDescription description;

    public SdpMessage(SdpDescription description) {
        this.description = description;
    }

    public SdpDescription getDescription() {
        return description;
    }
}
