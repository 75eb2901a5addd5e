package calvofen.com.sdk.models;

/**
 * Answer to identify: the user's id, its token and its JWT.
 */
public class UserTokenResponse {
    private String id;
    private String userToken;
    private String jwtUserToken;

    public String getId() {
        return id;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getJwtUserToken() {
        return jwtUserToken;
    }
}
