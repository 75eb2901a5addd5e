/* Stand-in for WebRTC's EGL holder, which no registry serves here: a plain context with no GPU behind it. */
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public Context getEglBaseContext() {
        return context;
    }
}
