package calvofen.com.sdk.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.calvofen.kernel.R;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import calvofen.com.sdk.core.network.IConferenceRService;
import calvofen.com.sdk.core.network.PushSocketListener;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.AudioService;
import calvofen.com.sdk.core.services.ConferenceSdkService;
import calvofen.com.sdk.core.services.ScreenShareService;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.TokenResponse;
import calvofen.com.sdk.models.UserTokenResponse;
import calvofen.com.sdk.utils.ConferenceListener;
import calvofen.com.sdk.utils.Twig;
import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * The SDK's entry. An application creates it with its credentials, logs its user in with logUser,
 * then holds conferences through getConferenceService(). The server is the one that the settings
 * session_manager_url and connectionManagerPort name.
 */
public class CalvofenSdkTemplate implements CalvofenHttp.CalvofenServiceListener, ConferenceListener {
    private static final String TAG = CalvofenSdkTemplate.class.getSimpleName();

    /** Delay after which a conference that nobody joined is left, in milliseconds. */
    private static final long DEFAULT_TIMEOUT = 30000;

    private final Application application;
    private final Twig twig = new Twig(TAG);
    private final CalvofenHttp http;
    private final AudioService audioService;
    private final ScreenShareService screenShareService;
    private final ConferenceSdkService conferenceService;
    private Solver<Boolean> identification;
    private WebSocket socket;

    /**
     * With the application's id and password.
     */
    public CalvofenSdkTemplate(Application application, String appId, String password) {
        this(application, new CalvofenHttp.Builder().setAppId(appId).setPassword(password));
    }

    /**
     * With an access token, and what gives a new one when the server refuses it.
     */
    public CalvofenSdkTemplate(Application application, String accessToken, Callable<String> refreshToken) {
        this(application, new CalvofenHttp.Builder().setTokenAccess(accessToken).setTokenRefresh(refreshToken));
    }

    private CalvofenSdkTemplate(Application application, CalvofenHttp.Builder builder) {
        this.application = application;
        CalvofenPreferences.init(application);
        http = builder.setApplication(application)
                .setCalvofenSDK(this)
                .setCalvofenServiceListener(this)
                .setServerUrl(application.getString(R.string.session_manager_url))
                .setServerPort(application.getString(R.string.connectionManagerPort))
                .build();
        audioService = new AudioService(application);
        screenShareService = new ScreenShareService(application);
        conferenceService = new ConferenceSdkService(this, DEFAULT_TIMEOUT,
                new ServiceProviderHolder<>(http.getRetrofit(), IConferenceRService.class));
    }

    /**
     * Logs the user in. Resolves true once it is identified, from then on the server's pushes
     * arrive; rejects with the identify error, or with the UnknownHostException of an unknown
     * server.
     */
    public Promise<Boolean> logUser(final UserInfo userInfo) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull Solver<Boolean> solver) {
                identification = solver;
                http.identify(userInfo);
            }
        });
    }

    @Override
    public void onIdentifySuccess(UserTokenResponse user, TokenResponse tokenResponse) {
        CalvofenPreferences.setToken(user.getUserToken());
        openSocket();
        identification.resolve(true);
    }

    @Override
    public void onIdentifyError(String error) {
        identification.reject(new IllegalStateException(error));
    }

    @Override
    public void onNetworkError(UnknownHostException exception) {
        identification.reject(exception);
    }

    /**
     * Opens the socket of the server's pushes, as the identified user.
     */
    private void openSocket() {
        closeSocket();
        Request request = new Request.Builder()
                .url(http.getBuiltServerUrl() + "/v1/socket")
                .header("X-Token", http.getJwtToken())
                .build();
        socket = http.getClient().newWebSocket(request, new PushSocketListener(twig));
    }

    public void closeSocket() {
        if (null != socket) {
            socket.close(1000, "Closed by the SDK");
            socket = null;
        }
    }

    public Context getApplicationContext() {
        return application;
    }

    public Twig getTwig() {
        return twig;
    }

    public CalvofenHttp getHttp() {
        return http;
    }

    public AudioService getAudioService() {
        return audioService;
    }

    public ScreenShareService getScreenShareService() {
        return screenShareService;
    }

    public ConferenceSdkService getConferenceService() {
        return conferenceService;
    }
}
