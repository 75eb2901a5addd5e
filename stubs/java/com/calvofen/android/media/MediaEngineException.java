/* Stand-in for the maker's media engine, which no registry serves: the engine's refusal. */
package com.calvofen.android.media;

public class MediaEngineException extends Exception {
    public MediaEngineException(String message) {
        super(message);
    }
}
