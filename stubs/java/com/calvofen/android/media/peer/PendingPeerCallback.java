/* Stand-in for the maker's media engine, which no registry serves: receives the local answer for a peer. */
package com.calvofen.android.media.peer;

public interface PendingPeerCallback {
    void onMessage(SdpMessage message);
}
