/* Stand-in for the maker's media engine, which no registry serves: a peer's stream, with or without video. */
package com.calvofen.android.media;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    private final List<String> videoTracks = new ArrayList<>();
    private final boolean screenShare;

    public MediaStream(String peer, boolean video, boolean screenShare) {
        this.screenShare = screenShare;
        if (video) videoTracks.add(peer + (screenShare ? "-screen" : "-camera"));
    }

    public List<String> videoTracks() {
        return videoTracks;
    }

    public boolean isScreenShare() {
        return screenShare;
    }
}
