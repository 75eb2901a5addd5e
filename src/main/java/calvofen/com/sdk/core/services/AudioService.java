/*
 * Wraps the system AudioManager, fetched once at construction, so a call can switch to
 * communication mode, pick the speaker or phone route, and take or release voice-call audio focus.
 * The route exists only as the speakerphone flag: setAudioRoute writes it and currentRoute reads
 * it back.
 */
package calvofen.com.sdk.core.services;

import android.content.Context;
import android.media.AudioManager;

import com.calvofen.android.media.audio.AudioRoute;

import java.util.Arrays;
import java.util.List;

/**
 * The call's sound on the device's AudioManager: the voice call mode, the route and the focus.
 */
public class AudioService {
    private final AudioManager audioManager;

    public AudioService(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setInVoiceCallSoundType() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public List<AudioRoute> getAvailableRoutes() {
        return Arrays.asList(AudioRoute.values());
    }

    public AudioRoute currentRoute() {
        // Whenever the speakerphone is off, the answer is ROUTE_PHONE, whatever the actual output
        // device is.
        return audioManager.isSpeakerphoneOn() ? AudioRoute.ROUTE_SPEAKER : AudioRoute.ROUTE_PHONE;
    }

    public boolean setAudioRoute(AudioRoute route) {
        // Any route other than ROUTE_SPEAKER, null included, turns the speakerphone off.
        setSpeakerMode(AudioRoute.ROUTE_SPEAKER == route);
        return true;
    }

    public void setSpeakerMode(boolean speaker) {
        audioManager.setSpeakerphoneOn(speaker);
    }

    public void requestAudioFocus() {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonAudioFocusRequest() {
        audioManager.abandonAudioFocus(null);
    }
}
