/* Stand-in for WebRTC's video renderer, which no registry serves here: the type a stream is attached to. */
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }
}
