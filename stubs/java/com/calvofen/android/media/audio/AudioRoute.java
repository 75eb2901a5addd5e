/* Stand-in for the maker's media engine, which no registry serves: where the call's sound goes. */
package com.calvofen.android.media.audio;

public enum AudioRoute {
    ROUTE_PHONE,
    ROUTE_SPEAKER
}
