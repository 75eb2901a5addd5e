/*
 * Stand-in for the maker's media engine, which no registry serves: a plain engine with no audio or
 * video behind it. It keeps its state (mute, peers, gains, positions, video, screen capture, camera)
 * and calls its listener as an engine would: answering a peer's offer hands the answer to the
 * callback, then the ICE candidates and the peer's stream; removing a peer removes its stream.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.content.Intent;

import com.calvofen.android.media.peer.PendingPeerCallback;
import com.calvofen.android.media.peer.SdpDescription;
import com.calvofen.android.media.peer.SdpMessage;
import com.calvofen.android.media.video.Camera2Enumerator;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSDK {
    private final String userId;
    private final MediaEngine.StreamListener listener;
    private final EglBase eglBase = new EglBase();
    private final Map<String, Boolean> peerVideo = new HashMap<>();
    private final Map<String, Float> gains = new HashMap<>();
    private final Map<String, double[]> positions = new HashMap<>();
    private final Map<VideoRenderer.Callbacks, MediaStream> renderers = new HashMap<>();
    private boolean muted;
    private String camera;
    private boolean screenCapturing;
    private boolean stopped;

    public MediaSDK(Context context, String userId, MediaEngine.StreamListener listener, boolean video, boolean microphone) throws MediaEngineException {
        if (null == context || null == userId || null == listener) {
            throw new MediaEngineException("A context, a user id and a listener are required");
        }
        this.userId = userId;
        this.listener = listener;
        this.muted = !microphone;
        if (video) camera = new Camera2Enumerator(context).getNameOfFrontFacingDevice();
    }

    public boolean isMuted() {
        return muted;
    }

    public void mute() {
        muted = true;
    }

    public void unMute() {
        muted = false;
    }

    public void attachMediaStream(VideoRenderer.Callbacks render, MediaStream stream) {
        renderers.put(render, stream);
    }

    public void unattachMediaStream(VideoRenderer.Callbacks render, MediaStream stream) {
        renderers.remove(render);
    }

    /** No sound is measured by this engine: every peer is silent. */
    public int getPeerVuMeter(String peer) {
        return 0;
    }

    public EglBase getEglBase() {
        return eglBase;
    }

    public void changePeerGain(String peer, float gain) {
        gains.put(peer, gain);
    }

    public void changePeerPosition(String peer, double angle, double distance) {
        positions.put(peer, new double[]{angle, distance});
    }

    public void startVideo(String cameraName) {
        camera = cameraName;
        listener.onStreamUpdated(userId, new MediaStream(userId, true, false));
    }

    public void stopVideo() {
        if (null != camera) {
            camera = null;
            listener.onStreamUpdated(userId, new MediaStream(userId, false, false));
        }
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (null == camera) {
            handler.onCameraSwitchError("No camera is capturing");
            return;
        }
        camera = Camera2Enumerator.FRONT.equals(camera) ? Camera2Enumerator.BACK : Camera2Enumerator.FRONT;
        handler.onCameraSwitchDone(Camera2Enumerator.FRONT.equals(camera));
    }

    /**
     * This stub ignores the intent, width and height and only reports a screen stream. On Android,
     * screen capture needs the screen-capture permission result passed in the intent, and a real
     * capturer would use it with the given size.
     */
    public void startScreenCapturer(Intent intent, int width, int height) {
        screenCapturing = true;
        listener.onScreenStreamAdded(userId, new MediaStream(userId, true, true));
    }

    public void stopScreenCapturer() {
        if (screenCapturing) {
            screenCapturing = false;
            listener.onScreenStreamRemoved(userId);
        }
    }

    /**
     * Answers a peer's offer: the answer goes to the callback, then the candidates and the peer's
     * stream (added for a new peer, updated for a known one) go to the listener.
     */
    public void createAnswerForPeer(String peer, long ssrc, SdpDescription offer, List<SdpCandidate> candidates,
                                    boolean master, PendingPeerCallback callback) throws MediaEngineException {
        // This stub ignores the offered candidates and master and builds its own answer with one
        // local candidate. A WebRTC engine would apply the remote candidates to the peer
        // connection and negotiate the answer from the offer.
        if (stopped) throw new MediaEngineException("The engine is stopped");
        if (null == offer.getSdp() || !"offer".equalsIgnoreCase(offer.getType())) {
            throw new MediaEngineException("Not an offer: " + offer.getType());
        }
        StringBuilder answer = new StringBuilder("v=0\r\no=- " + ssrc + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.getSdp().split("\r?\n")) {
            if (line.startsWith("m=")) answer.append(line).append("\r\na=").append(muted ? "recvonly" : "sendrecv").append("\r\n");
        }
        boolean video = offer.getSdp().contains("m=video");
        boolean known = null != peerVideo.put(peer, video);

        callback.onMessage(new SdpMessage(new SdpDescription("answer", answer.toString())));
        listener.onIceCandidateDiscovered(peer, new SdpCandidate[]{
                new SdpCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + peerVideo.size()) + " typ host")});
        if (known) {
            listener.onStreamUpdated(peer, new MediaStream(peer, video, false));
        } else {
            listener.onStreamAdded(peer, new MediaStream(peer, video, false));
        }
    }

    public void removePeer(String peer) {
        gains.remove(peer);
        positions.remove(peer);
        if (null != peerVideo.remove(peer)) listener.onStreamRemoved(peer);
    }

    public void stop() {
        stopped = true;
        peerVideo.clear();
        renderers.clear();
        camera = null;
        screenCapturing = false;
        listener.onShutdown();
    }
}
