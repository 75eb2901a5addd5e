/*
 * Builds the SDK's HTTP layer: two OkHttp clients that share one in-memory cookie store, each
 * wrapped by a Retrofit instance that parses JSON with Jackson and ignores unknown fields. Token
 * and identify calls go through the identify client, while the public Retrofit instance uses the
 * main client. Both clients attach the current app access token as a bearer header. When the
 * server challenges a request, they fetch a new token through a provider chosen at construction:
 * either app id and password sent to the token endpoint, or a refresh callable supplied by the
 * caller. identify() first obtains an app token, then registers the user and device, and keeps the
 * returned user token whose JWT the main client later sends as X-Token.
 */
package calvofen.com.sdk.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.firebase.iid.FirebaseInstanceId;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import calvofen.com.sdk.converter.JacksonConverterFactory;
import calvofen.com.sdk.core.http.RefreshTokenBody;
import calvofen.com.sdk.core.network.ICalvofenRService;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.error.HttpException;
import calvofen.com.sdk.json.GrandTypeEvent;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.TokenResponse;
import calvofen.com.sdk.models.UserTokenResponse;
import calvofen.com.sdk.networking.DeviceType;
import calvofen.com.sdk.utils.Auth64;

/**
 * Instances come only from Builder because the constructor is private. Token, user token, cookies
 * and the reset prefix are plain fields shared by promise callbacks, interceptors and
 * authenticators.
 */
public class CalvofenHttp {

    private static final String TAG = CalvofenHttp.class.getSimpleName();

    /**
     * Collects constructor arguments without checking them. Which pair is set, app id with
     * password or access token with refresh callable, decides how tokens are obtained and renewed.
     */
    public final static class Builder {
        private Application _application;
        private CalvofenSdkTemplate _sdk;
        private String _server_url;
        private String _server_port;
        private String _app_id;
        private String _password;
        private String _tokenAccess;
        /**
         * Invoked synchronously from reauthenticate on the thread OkHttp uses for the challenged
         * call. Its returned string becomes the new access token, with no refresh token.
         */
        private Callable<String> _tokenRefresh;
        private CalvofenServiceListener _listener;
        /**
         * Defaults to false; when true, both clients log full request and response bodies.
         */
        private boolean _debug;

        public Builder setApplication(Application application) {
            _application = application;
            return this;
        }

        public Builder setCalvofenSDK(CalvofenSdkTemplate template) {
            _sdk = template;
            return this;
        }

        public Builder setServerUrl(String url) {
            _server_url = url;
            return this;
        }

        public Builder setServerPort(String port) {
            _server_port = port;
            return this;
        }

        public Builder setAppId(String app_id) {
            _app_id = app_id;
            return this;
        }

        public Builder setPassword(String password) {
            _password = password;
            return this;
        }

        public Builder setCalvofenServiceListener(CalvofenServiceListener listener) {
            _listener = listener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            _debug = debug;
            return this;
        }

        public Builder setTokenAccess(String tokenAccess) {
            _tokenAccess = tokenAccess;
            return this;
        }

        public Builder setTokenRefresh(Callable<String> tokenRefresh) {
            _tokenRefresh = tokenRefresh;
            return this;
        }

        /**
         * Server URL and port must both be set, because the constructor builds the base URL right
         * away through getBuiltServerUrl, which reads the port.
         */
        public CalvofenHttp build() {
            return new CalvofenHttp(_application,
                    _sdk,
                    _server_url,
                    _server_port,
                    _app_id,
                    _password,
                    _listener,
                    _tokenAccess,
                    _tokenRefresh,
                    _debug);
        }
    }

    /**
     * Supplies the next token for reauthenticate. A null result makes reauthenticate throw
     * IllegalStateException instead of retrying the request.
     */
    private interface TokenResponseProvider {
        @Nullable
        TokenResponse refreshTokenResponse();
    }

    private static final    String                                  HEADER_NAME_AUTHORIZATION   = "Authorization";
    private static final    String                                  HEADER_NAME_XTOKEN          = "X-Token";

    private final CalvofenSdkTemplate                                 sdk;
    private                 Application                             appContext;
    private                 String                                  serverUrl;
    private                 String                                  serverPort;
    private final           String                                  appId;
    private final           String                                  password;
    private                 boolean                                 debug               = false;
    private final           Map<String, List<Cookie>>               cookieStore         = new ConcurrentHashMap<>();
    /**
     * Read by both interceptors on every request. Replaced by identify() after the token call and
     * by reauthenticate after a refresh.
     */
    private                 TokenResponse                           tokenResponse;
    /**
     * Stays null until identify succeeds or reauthenticate re-identifies. While null, no X-Token
     * header is sent and getToken/getJwtToken return null.
     */
    private                 UserTokenResponse                       mUserTokenResponse;
    /**
     * Remembered so reauthenticate can register the user again when a token refresh happens before
     * a user token exists.
     */
    private UserInfo                                                mUserInfo;
    /**
     * Prepended to the access token inside every bearer header, for example "bearer " +
     * "resetting" + token once FORCE_TOKEN_RESET runs. reauthenticate sets it back to empty.
     */
    private String                                tokenReset         = "";
    private boolean                                                 isAuthenticating = false;
    private CalvofenServiceListener                                   listener;
    private OkHttpClient                                            client;
    private ICalvofenRService                                         service;
    private Retrofit                                                retrofitIdentify;
    private OkHttpClient                                            clientIdentify;
    /**
     * Built on the main client, so calls made through it get the bearer and X-Token headers added
     * by execute.
     */
    public Retrofit                                                 retrofit;

    private final @Nullable String                                  tokenAccess;
    private final @Nullable Callable<String>                        tokenRefresh;
    private TokenResponseProvider                                   tokenResponseProvider;

    private CalvofenHttp(Application application,
                       CalvofenSdkTemplate sdk,
                       String url,
                       String port,
                       String app_id,
                       String password,
                       CalvofenServiceListener listener,
                       String tokenAccess,
                       Callable<String> tokenRefresh,
                       boolean debug) {
        this.sdk = sdk;
        tokenResponse = null;
        this.serverUrl = url;
        this.serverPort = port;
        this.appContext = application;
        this.tokenAccess = tokenAccess;
        this.tokenRefresh = tokenRefresh;
        this.debug = debug;
        this.listener = listener;
        this.appId = app_id;
        this.password = password;

        // Order matters: Retrofit needs the built clients, and the service is created from
        // retrofitIdentify.
        this.initClient();
        this.initRetrofit();
        this.initService();

        // App id with password takes precedence over the access/refresh pair. If neither pair is
        // complete, tokenResponseProvider stays null.
        if (null != app_id && null != password) {
            Log.d(TAG, "CalvofenHttp: initializing using appId/password");
            this.tokenResponseProvider = new TokenResponseProvider() {
                @Nullable
                @Override
                public TokenResponse refreshTokenResponse() {
                    Log.d(TAG, "refreshTokenResponse: calling refreshing token");

                    // Snapshot of the current token; its refresh token, if any, is tried first.
                    TokenResponse previous = CalvofenHttp.this.tokenResponse;
                    TokenResponse new_token_response = null;

                    Call<TokenResponse> token = null;

                    String tokenizedCredentials = Auth64.serialize(CalvofenHttp.this.appId, CalvofenHttp.this.password);

                    try {
                        // With no previous refresh token, no refresh call is made and the code
                        // goes straight to the client_credentials request.
                        if (null != previous && null != previous.getRefreshToken()) {
                            token = CalvofenHttp.this.service.refreshToken(tokenizedCredentials, new RefreshTokenBody(previous.getRefreshToken()));
                        }

                        if (null != token) {
                            // Retrofit's body() is null for a non-2xx response, so a rejected
                            // refresh also falls through to the second attempt.
                            new_token_response = token.execute().body();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "authenticate: error on refresh token " + e.getMessage());
                        e.printStackTrace();
                    }

                    // The refresh result counts only if it carries an access token; otherwise the
                    // code requests a fresh token.
                    if (null != new_token_response && null != new_token_response.getAccessToken()) {
                        return new_token_response;
                    }

                    // refresh failed, request a fresh token with the client credentials
                    try {
                        token = CalvofenHttp.this.service.getToken(tokenizedCredentials, new GrandTypeEvent("client_credentials"));
                        // This result is returned as-is, so a non-2xx reply yields null and makes
                        // reauthenticate fail.
                        return token.execute().body();
                    } catch (Exception e) {
                        Log.d(TAG, "refreshTokenResponse: second token attempt error");
                        e.printStackTrace();
                        return null;
                    }
                }
            };
        } else if (null != tokenAccess && null != tokenRefresh) {
            Log.d(TAG, "CalvofenHttp: initializing using access/refresh");
            // Seeds the token so the very first requests already carry the supplied access token
            // without a network call.
            this.tokenResponse = new TokenResponse(tokenAccess, null);
            this.tokenResponseProvider = new TokenResponseProvider() {
                @Nullable
                @Override
                public TokenResponse refreshTokenResponse() {
                    try {
                        // Shadows the field of the same name. Each refresh replaces the access
                        // token with whatever the callable returns, and any exception leads to a
                        // null result.
                        String                                      tokenAccess = tokenRefresh.call();
                        return new TokenResponse(tokenAccess, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
        }
    }

    private void initClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        final CookieJar cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                String                                              key = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port();
                final   List<Cookie>                                cookies = Lists.newArrayList(Iterables.filter(list, new Predicate<Cookie>() {
                    @Override
                    public boolean apply(Cookie input) {
                        // Keeps only non-null cookies whose value is not "deleted" in any case and
                        // whose expiry is still in the future.
                        return
                                input != null &&
                                        !input.value().equalsIgnoreCase("deleted") &&
                                        new Date().before(new Date(input.expiresAt())); //drops expired cookies
                    }
                }));
                // Replaces the whole list for the origin instead of merging, so cookies missing
                // from the latest response are dropped.
                CalvofenHttp.this.cookieStore.put(key, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                String                                              key = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port();
                List<Cookie>                                        cookies = CalvofenHttp.this.cookieStore.get(key);
                // An origin never seen returns an empty list, so no Cookie header is added.
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        };

        // Client behind service, so token and identify calls use it. Both clients keep up to 5
        // idle connections for 45 seconds and use 5-second read and write timeouts.
        OkHttpClient.Builder clientBuilderIdentify = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder                             builder = chain.request().newBuilder();
                        // Before any token exists, the request passes through untouched.
                        // Afterwards, existing Authorization headers are removed and two are
                        // added, the encoded credentials and the bearer token.
                        if (null != tokenResponse) {
                            builder.removeHeader(HEADER_NAME_AUTHORIZATION)
                                    .addHeader(HEADER_NAME_AUTHORIZATION, Auth64.serialize(appId, password))
                                    .addHeader(HEADER_NAME_AUTHORIZATION, "bearer " + tokenReset + tokenResponse.getAccessToken());
                        }

                        return chain.proceed(builder.build());
                    }
                })
                .authenticator(new Authenticator() {
                    @Nullable
                    public Request authenticate(Route route, Response response) throws IOException {
                        return reauthenticate(route, response);
                    }
                })
                .connectionPool(new ConnectionPool(5, 45, TimeUnit.SECONDS))
                .retryOnConnectionFailure(true)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);

        // Main client used by the public Retrofit instance. Its network interceptor also sees
        // requests rebuilt by the authenticator, so those pass through execute as well.
        OkHttpClient.Builder                                        clientBuilder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Log.d(TAG, "intercept: ----------------------------");
                        try {
                            return execute(chain);
                        } catch (Exception exception) {
                            Log.d(TAG, "intercept: executing failed time");

                            // IO errors propagate to the caller of the call; any other failure
                            // sends the original request once more without added headers.
                            if (exception instanceof IOException) throw exception;
                            else {
                                Request.Builder                     builder = chain.request().newBuilder();

                                return chain.proceed(builder.build());
                            }
                        }
                    }
                })
                .authenticator(new Authenticator() {
                    @Nullable
                    public Request authenticate(Route route, Response response) throws IOException {
                        Log.d(TAG, "authenticate: reauthenticating");
                        return reauthenticate(route, response);
                    }
                })
                .connectionPool(new ConnectionPool(5, 45, TimeUnit.SECONDS))
                .retryOnConnectionFailure(true)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);

        // The logger is added as an application interceptor, so it logs each call once, outside
        // the header-adding network interceptors.
        if (debug) {
            clientBuilder = clientBuilder.addInterceptor(logging);
            clientBuilderIdentify = clientBuilderIdentify.addInterceptor(logging);
        }

        client = clientBuilder.build();
        clientIdentify = clientBuilderIdentify.build();
    }

    private void initRetrofit() {
        // The base URL is computed once here, so changing serverUrl or serverPort later does not
        // affect these instances.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)))
                .baseUrl(getBuiltServerUrl())
                .client(client)
                .build();

        retrofitIdentify = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)))
                .baseUrl(getBuiltServerUrl())
                .client(clientIdentify)
                .build();
    }

    private void initService() {
        // Created from retrofitIdentify, so service calls get credential and bearer headers but no
        // X-Token.
        service = retrofitIdentify.create(ICalvofenRService.class);
    }

    /**
     * identify user
     *
     */
    @SuppressLint("HardwareIds")
    void identify(@NonNull final UserInfo userInfo) {
        this.mUserInfo = userInfo;

        //retrieve the deviceId
        userInfo.setDeviceIdentifier(Settings.Secure.getString(this.appContext.getContentResolver(), Settings.Secure.ANDROID_ID));

        // The push token is set only when FirebaseController allows uploads and returns a non-null
        // token; otherwise identification continues without it.
        if (FirebaseController.getInstance().isTokenUploadAllowed()) {
            //get the token from Firebase
            String token = FirebaseController.getInstance().getToken();

            if (null != token) {
                sdk.getTwig()
                        .i("FirebaseInstanceId.getInstance().getToken(): " + FirebaseInstanceId.getInstance().getToken());
                userInfo.setDevicePushToken(token);
            } else {
                sdk.getTwig()
                        .e("FirebaseInstanceId.getInstance().getToken() returned an IllegalStateException, you have an issue with your project configuration (google-services.json for instance)");
            }
        } else {
            sdk.getTwig()
                    .i("FirebaseApp is not initialized. Make sure to call FirebaseApp.initializeApp(Context) " +
                            "before initializing the CalvofenSDK if you are planning on using FCM.");
        }

        // Device type, device id and push token are all written into the caller's UserInfo before
        // it is sent.
        userInfo.setDeviceType(DeviceType.ANDROID);

        // Two steps run in order: obtain an app token, then register the user with it. A rejection
        // in either step skips to the error handler.
        retrieveTokenResponse().then(new PromiseExec<TokenResponse, UserTokenResponse>() {
            @Override
            public void onCall(@Nullable TokenResponse result, @NonNull final Solver<UserTokenResponse> solver) {
                sdk.getTwig()
                        .i("validated access with the servers ; authenticating user... " + result);

                // Stored before the identify call so the identify client attaches this token to
                // that request.
                tokenResponse = result;

                // Resolving with a promise chains it, so the next step receives the user token
                // response.
                solver.resolve(retrieveUserTokenResponse(userInfo));
            }
        }).then(new PromiseExec<UserTokenResponse, Object>() {
            @Override
            public void onCall(@Nullable UserTokenResponse result, @NonNull Solver<Object> solver) {
                mUserTokenResponse = result;

                sdk.getTwig().i("Successful login with id " + result.getId());

                //save the user id for the next login
                CalvofenPreferences.setId(result.getId());
                // The user token is saved as the login cookie first, then overwritten below with
                // the first stored server cookie if one exists.
                CalvofenPreferences.saveLoginCookie(result.getUserToken());

                listener.onIdentifySuccess(result, tokenResponse);

                // Looked up by the built server URL, which matches the cookie jar key only when
                // both use the same scheme, host and port form.
                List<Cookie> cookies = getCookies(getBuiltServerUrl());
                if (null != cookies && cookies.size() > 0) {
                    CalvofenPreferences.saveLoginCookie(cookies.get(0).toString());
                }
            }
        }).error(new ErrorPromise() {
            @Override
            public void onError(@NonNull Throwable error) {
                error.printStackTrace();

                // Unknown-host failures go to onNetworkError; every other error is reported by its
                // message through onIdentifyError.
                if (error instanceof UnknownHostException) {
                    listener.onNetworkError((UnknownHostException) error);
                } else {
                    listener.onIdentifyError(error.getMessage());
                }
            }
        });
    }

    /**
     * Matches by substring: the first stored key that contains the given URL, in the map's iteration
     * order. Returns null when no key matches.
     */
    private List<Cookie> getCookies(String key) {
        Iterator<Map.Entry<String, List<Cookie>>>                   it = this.cookieStore.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Cookie>>                         pair = it.next();
            if (pair.getKey().contains(key)) {
                return this.cookieStore.get(pair.getKey());
            }
        }
        return null;
    }

    /**
     * Parses the value as a Set-Cookie string for the server URL and stores it as the only cookie
     * under that URL. Returns its value, or null when parsing fails.
     */
    private String createCookie(String value) {
        String                                                      url = getBuiltServerUrl();

        // The parse is done against the built server URL, so domain and path defaults come from
        // it.
        final Cookie                                                cookie = Cookie.parse(HttpUrl.parse(url), value);
        if (null != cookie && cookie.toString().length() > 0) {
            this.cookieStore.put(url, Collections.singletonList(cookie));
            return cookie.value();
        }

        return null;
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    /**
     * A saved login cookie wins over the cookie store. With no saved cookie and an empty store,
     * this returns the saved value itself, which is null or "".
     */
    public String retrieveCookie() {
        String cookieProvided;
        if ((cookieProvided = CalvofenPreferences.getLoginCookie()) != null && cookieProvided.length() > 0) {
            return createCookie(cookieProvided);
        } else {
            List<Cookie> cookies = getCookies(getBuiltServerUrl());
            // Only the first cookie is used: its value is returned and its full string is saved
            // for the next launch.
            if (null != cookies && cookies.size() > 0) {
                String                                              cookie = cookies.get(0).value();

                CalvofenPreferences.saveLoginCookie(cookies.get(0).toString());

                return cookie;
            }
        }
        return cookieProvided;
    }

    Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Returns null until a user token response exists.
     */
    String getToken() {
        return (mUserTokenResponse != null) ? mUserTokenResponse.getUserToken() : null;
    }

    String getJwtToken() {
        return (mUserTokenResponse != null) ? mUserTokenResponse.getJwtUserToken() : null;
    }

    String getBuiltServerUrl() {
        String port = this.serverPort;
        if (!this.serverPort.startsWith(":")) {
            port = ":" + port;
        }

        return this.serverUrl + port;
    }

    @NonNull
    private Promise<TokenResponse> retrieveTokenResponse() {
        // Checks the access/refresh pair first, resolving at once with the supplied access token.
        // It calls the token endpoint only in app id/password mode.
        return new Promise<>(new PromiseSolver<TokenResponse>() {
            @Override
            public void onCall(@NonNull final Solver<TokenResponse> solver) {
                if (null != tokenAccess && null != tokenRefresh) {
                    solver.resolve(new TokenResponse(tokenAccess, null));
                } else if (null != appId && null != password) {
                    Call<TokenResponse> token = service.getToken(Auth64.serialize(appId, password), new GrandTypeEvent("client_credentials"));
                    token.enqueue(new Callback<TokenResponse>() {
                        @Override
                        public void onResponse(Call<TokenResponse> call, retrofit2.Response<TokenResponse> response) {
                            Log.d(TAG, "onResponse: " + response.body());
                            // Resolves even on a non-2xx reply, where body() is null, so the next
                            // step then receives a null token.
                            solver.resolve(response.body());
                        }

                        @Override
                        public void onFailure(Call<TokenResponse> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t);
                            t.printStackTrace();
                            solver.reject(t);
                        }
                    });
                } else {
                    try {
                        // With neither pair complete, the promise is rejected so identify reports
                        // an error instead of hanging.
                        throw new Exception("Invalid mode, issue with SDK compilation?");
                    } catch (Exception e) {
                        solver.reject(e);
                    }
                }
            }
        });
    }

    @NonNull
    private Promise<UserTokenResponse> retrieveUserTokenResponse(@NonNull final UserInfo userInfo) {
        return new Promise<>(new PromiseSolver<UserTokenResponse>() {
            @Override
            public void onCall(@NonNull final Solver<UserTokenResponse> solver) {
                // Uses the identify client, so the app token stored in the previous step is sent
                // with this request.
                Call<UserTokenResponse> user = service.identify(userInfo);
                user.enqueue(new Callback<UserTokenResponse>() {
                    @Override
                    public void onResponse(Call<UserTokenResponse> call, retrofit2.Response<UserTokenResponse> response) {
                        // Unlike the token call, a non-2xx response rejects with its status and
                        // error body, so identify fails with that message.
                        if (response.isSuccessful()) {
                            solver.resolve(response.body());
                        } else {
                            solver.reject(HttpException.throwResponse(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserTokenResponse> call, Throwable t) {
                        solver.reject(t);
                    }
                });
            }
        });
    }

    /**
     * Receives the outcome of identify from the promise callbacks.
     */
    public interface CalvofenServiceListener {
        void onIdentifySuccess(UserTokenResponse user, TokenResponse tokenResponse);
        void onIdentifyError(String error);
        void onNetworkError(UnknownHostException exception);
    }

    public void FORCE_TOKEN_RESET() {
        // Remains in effect until the next reauthenticate clears it.
        this.tokenReset = "resetting";
    }

    /**
     * Adds the bearer without removing an Authorization header already on the request, and
     * replaces X-Token with the JWT once a user token exists. Non-IO exceptions are logged and
     * rethrown, so the interceptor sends the request again without the added headers.
     */
    private Response execute(Interceptor.Chain chain) throws IOException {
        try {
            Request.Builder builder = chain.request().newBuilder();
            if (null != tokenResponse) {
                builder.addHeader(HEADER_NAME_AUTHORIZATION, "bearer " + tokenReset + tokenResponse.getAccessToken());
            }

            // Before identify or reauthenticate stores a user token, requests carry no X-Token.
            if (null != mUserTokenResponse) {
                builder.removeHeader(HEADER_NAME_XTOKEN).addHeader(HEADER_NAME_XTOKEN, mUserTokenResponse.getJwtUserToken());
            }

            return chain.proceed(builder.build());
        } catch (Exception e) {
            Log.d(TAG, "execute: ISSUE WHILE EXECUTING " + chain.call().request().toString());
            if (e instanceof IOException) {
                throw e;
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Runs when OkHttp's authenticator is invoked for a challenged response. Renews the token, may
     * re-identify the user, and returns the original request with fresh headers so OkHttp sends it
     * again.
     */
    private Request reauthenticate(Route route, Response response) {
        isAuthenticating = true;
        // Cleared first so both the new headers and later requests use the access token without
        // the reset prefix.
        tokenReset = "";

        Request.Builder                                             builder = response.request().newBuilder();

        // Blocks the calling network thread while the provider makes its synchronous calls.
        TokenResponse                                               tokenResponse = tokenResponseProvider.refreshTokenResponse();
        if (null != tokenResponse) {
            this.tokenResponse = tokenResponse;

            // Re-identifies only when identify was started but no user token was stored. Failures
            // are logged and the retry proceeds without X-Token.
            if (null != mUserInfo && null == mUserTokenResponse) {
                try {
                    retrofit2.Response<UserTokenResponse>                   user = service.identify(mUserInfo).execute();
                    if (null != user) {
                        UserTokenResponse                                   body = user.body();
                        if (null != body) {
                            mUserTokenResponse = body;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != tokenResponse) {
                // Mirrors the identify client's interceptor: credentials plus bearer replace any
                // earlier Authorization headers on the retried request.
                builder
                        .removeHeader(HEADER_NAME_AUTHORIZATION)
                        .addHeader(HEADER_NAME_AUTHORIZATION, Auth64.serialize(appId, password))
                        .addHeader(HEADER_NAME_AUTHORIZATION, "bearer " + tokenResponse.getAccessToken());
            }

            if (null != mUserTokenResponse) {
                builder.removeHeader(HEADER_NAME_XTOKEN).addHeader(HEADER_NAME_XTOKEN, mUserTokenResponse.getJwtUserToken());
            } else {
                Log.d(TAG, "authenticate: no jwt token");
            }

            isAuthenticating = false;
            return builder.build();
        }

        // Reached only when the provider returns null. The exception ends the challenged call
        // instead of retrying it.
        isAuthenticating = false;
        throw new IllegalStateException("Invalid credentials");
    }
}
