/*
 * Covers how the SDK identifies its user and keeps its session: with an app id and password, with
 * an access token renewed through a Callable, the errors each mode reports, the order of token
 * renewal requests, the cookie jar's rules and relayed pushes. Tests start the SDK from a
 * CalvofenSdkTemplate, log a user in, and then check the user id, the stored token and cookie, or
 * the token paths the server received.
 */
package calvofen.com.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.json.ConferenceDestroyedPush;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.TokenResponse;
import calvofen.com.sdk.models.UserTokenResponse;
import calvofen.com.sdk.utils.Auth64;
import calvofen.server.ConferenceServer;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginTest extends SdkTestCase {

    @Test
    public void identifiesWithAppIdAndPasswordAndKeepsTheUserAndItsCookie() throws Exception {
        login();

        assertEquals(server.user(me).id, myId());
        // The stored token is the same string as the cookie value the HTTP layer returns, and the
        // saved login cookie is the calvofen_session cookie.
        assertEquals(CalvofenPreferences.token(), sdk.getHttp().retrieveCookie());
        assertTrue(CalvofenPreferences.getLoginCookie().startsWith("calvofen_session="));
    }

    @Test
    public void identifiesWithAnAccessTokenAndAsksTheCallableForTheNextOne() throws Exception {
        final AtomicInteger refreshes = new AtomicInteger();
        // The Callable is asked only once the token stops being accepted: revoking the tokens on
        // the server makes the next create call it exactly once.
        start(new CalvofenSdkTemplate(app, newAccessToken(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                refreshes.incrementAndGet();
                return newAccessToken();
            }
        }));
        assertTrue(await(sdk.logUser(new UserInfo("Bob", "bob", null))));
        assertEquals(server.user("bob").id, myId());

        server.revokeTokens();
        assertTrue(await(sdk.getConferenceService().create()));
        assertEquals(1, refreshes.get());
    }

    @Test
    public void identifyFailuresReachTheApplication() throws Exception {
        // A null password gives the Invalid mode error, a wrong password gives Invalid credentials
        // and leaves no user id, and a user without an external id is refused.
        start(new CalvofenSdkTemplate(app, APP_ID, (String) null));
        assertTrue(awaitError(sdk.logUser(new UserInfo("Carl", "carl", null))).getMessage().contains("Invalid mode"));

        start(new CalvofenSdkTemplate(app, APP_ID, "wrong password"));
        assertTrue(awaitError(sdk.logUser(new UserInfo("Carl", "carl", null))).getMessage().contains("Invalid credentials"));
        assertNull(myId());

        start(new CalvofenSdkTemplate(app, APP_ID, PASSWORD));
        assertTrue(awaitError(sdk.logUser(new UserInfo("Carl", null, null))).getMessage().contains("An external id is required"));

        // A one-element array lets the anonymous listener store its result where the test can poll
        // it.
        final Object[] networkError = new Object[1];
        // A client pointed at the reserved .invalid domain cannot resolve the host, so the failure
        // has to reach onNetworkError as an UnknownHostException rather than onIdentifyError.
        new CalvofenHttp.Builder().setApplication(app).setCalvofenSDK(sdk).setAppId(APP_ID).setPassword(PASSWORD)
                .setServerUrl("http://calvofen.invalid").setServerPort("80")
                .setCalvofenServiceListener(new CalvofenHttp.CalvofenServiceListener() {
                    @Override
                    public void onIdentifySuccess(UserTokenResponse user, TokenResponse tokenResponse) {
                    }

                    @Override
                    public void onIdentifyError(String error) {
                        networkError[0] = error;
                    }

                    @Override
                    public void onNetworkError(UnknownHostException exception) {
                        networkError[0] = exception;
                    }
                }).build().identify(new UserInfo("Carl", "carl", null));
        eventually(() -> null != networkError[0]);
        assertTrue(networkError[0] instanceof UnknownHostException);
    }

    @Test
    public void reauthenticatesWithTheRefreshTokenFirstThenTheClientCredentials() throws Exception {
        login();

        int before = server.paths().size();
        // After a forced token reset, the first renewal is a refresh; after the tokens are
        // revoked, the refresh fails as well, so the client falls back to client credentials at
        // /oauth2/token.
        sdk.getHttp().FORCE_TOKEN_RESET();
        assertTrue(await(service.create()));
        assertEquals(Collections.singletonList("/oauth2/refresh"), tokenRequestsSince(before));

        before = server.paths().size();
        server.revokeTokens();
        assertTrue(await(service.leave()));
        assertEquals(Arrays.asList("/oauth2/refresh", "/oauth2/token"), tokenRequestsSince(before));
    }

    private static List<String> tokenRequestsSince(int before) {
        List<String> paths = server.paths();
        // Keeps, in order, only the paths recorded after index before that start with /oauth2/;
        // paths [/v1/x, /oauth2/refresh, /v1/y] after index 0 give [/oauth2/refresh].
        return paths.subList(before, paths.size()).stream().filter(path -> path.startsWith("/oauth2/")).collect(Collectors.toList());
    }

    @Test
    public void keepsCookiesPerSchemeHostAndPortAndDropsDeletedAndExpiredOnes() throws Exception {
        start(new CalvofenSdkTemplate(app, APP_ID, PASSWORD));
        CookieJar jar = sdk.getHttp().getClient().cookieJar();
        HttpUrl url = HttpUrl.get("http://localhost:18480/v1/identify");
        // Of the three cookies, the one valued deleted and the one expired in 1970 are dropped, so
        // only kept survives.
        jar.saveFromResponse(url, Arrays.asList(
                Cookie.parse(url, "kept=1"),
                Cookie.parse(url, "gone=deleted"),
                Cookie.parse(url, "old=1; Expires=Thu, 01 Jan 1970 00:00:01 GMT")));

        List<Cookie> kept = jar.loadForRequest(url);
        assertEquals(1, kept.size());
        assertEquals("kept", kept.get(0).name());
        // Cookies are kept per scheme, host and port, so the same host over https or on another
        // port gets none.
        assertTrue(jar.loadForRequest(HttpUrl.get("https://localhost:18480/")).isEmpty());
        assertTrue(jar.loadForRequest(HttpUrl.get("http://localhost:18481/")).isEmpty());
        assertEquals("1", sdk.getHttp().retrieveCookie());
        // The stored login cookie takes /v1 as its path because the saving URL was /v1/identify
        // and the cookie named no path.
        assertEquals("kept=1; path=/v1", CalvofenPreferences.getLoginCookie());
    }

    @Test
    public void aRelayedPushReachesItsHandler() throws Exception {
        login();

        // A push under an unknown name is ignored, while a known one reaches its handler and shows
        // up as a ConferenceDestroyedPush.
        push("NotAPush", "{}");
        push("ConferenceDestroyedPushEvent", "{\"conferenceId\":\"gone\"}");

        assertEquals("gone", awaitEvent(ConferenceDestroyedPush.class).getConferenceId());
    }

    /** What an application's backend does: a token of its own from the server. */
    private static String newAccessToken() throws Exception {
        // Posts a client_credentials grant with Basic credentials to the token endpoint and
        // returns the access_token field of the JSON reply.
        Request request = new Request.Builder().url("http://localhost:" + ConferenceServer.PORT + "/oauth2/token")
                .header("Authorization", Auth64.serialize(APP_ID, PASSWORD))
                .post(RequestBody.create(MediaType.get("application/json"), "{\"grant_type\":\"client_credentials\"}"))
                .build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(body).get("access_token").asText();
    }
}
