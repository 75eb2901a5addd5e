/*
 * Builds the value of an HTTP Basic Authorization header from an application id and its password.
 */
package calvofen.com.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * HTTP Basic credentials of the application.
 */
public final class Auth64 {
    private Auth64() {
    }

    public static String serialize(String appId, String password) {
        String credentials = appId + ":" + password;
        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
