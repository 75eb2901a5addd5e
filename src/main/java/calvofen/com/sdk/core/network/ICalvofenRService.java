/*
 * Retrofit declaration of the login endpoints: two token calls authorised by a header, and the
 * user's identification.
 */
package calvofen.com.sdk.core.network;

import calvofen.com.sdk.core.http.RefreshTokenBody;
import calvofen.com.sdk.json.GrandTypeEvent;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.TokenResponse;
import calvofen.com.sdk.models.UserTokenResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The login calls: the application's tokens, and the identification of its user.
 */
public interface ICalvofenRService {
    /**
     * The Authorization header value is sent as given; its format is up to the caller.
     */
    @POST("oauth2/token")
    Call<TokenResponse> getToken(@Header("Authorization") String credentials, @Body GrandTypeEvent grantType);

    @POST("oauth2/refresh")
    Call<TokenResponse> refreshToken(@Header("Authorization") String credentials, @Body RefreshTokenBody body);

    /**
     * Declares no Authorization header, unlike the two token calls.
     */
    @POST("v1/identify")
    Call<UserTokenResponse> identify(@Body UserInfo userInfo);
}
