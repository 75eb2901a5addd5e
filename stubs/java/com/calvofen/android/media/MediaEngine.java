/* Stand-in for the maker's media engine, which no registry serves: what the engine tells its user. */
package com.calvofen.android.media;

public interface MediaEngine {
    interface StreamListener {
        void onStreamAdded(String peer, MediaStream stream);

        void onStreamUpdated(String peer, MediaStream stream);

        void onStreamRemoved(String peer);

        void onScreenStreamAdded(String peer, MediaStream stream);

        void onScreenStreamRemoved(String peer);

        void onIceCandidateDiscovered(String peer, SdpCandidate[] candidates);

        void onShutdown();
    }
}
