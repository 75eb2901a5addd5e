/*
 * Serialized by Jackson as a JSON object with one field, refresh_token, for the oauth2/refresh
 * call.
 */
package calvofen.com.sdk.core.http;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a token refresh.
 */
public class RefreshTokenBody {
    @JsonProperty("refresh_token")
    private final String refreshToken;

    public RefreshTokenBody(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
