package calvofen.com.sdk.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.ConferenceSdkService;
import calvofen.com.sdk.json.UserInfo;
import calvofen.server.ConferenceServer;
import eu.codlab.simplepromise.Promise;

/**
 * Runs the SDK from its start against the server stand-in, started once in-process on the port
 * that the settings name. Records every event of the bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String APP_ID = "test-app", PASSWORD = "test-password";
    protected static ConferenceServer server;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected CalvofenSdkTemplate sdk;

    @Before
    public void startServer() throws Exception {
        if (null == server) {
            server = new ConferenceServer(APP_ID, PASSWORD);
            server.start(ConferenceServer.PORT);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopSdk() {
        EventBus.getDefault().unregister(this);
        if (null != sdk) {
            sdk.getConferenceService().unregister();
            sdk.closeSocket();
        }
    }

    @Subscribe
    public void onAnyEvent(Object event) {
        events.add(event);
    }

    /** The SDK started with the application's credentials, its user logged in. */
    protected ConferenceSdkService login(String externalId) throws Exception {
        sdk = new CalvofenSdkTemplate(app, APP_ID, PASSWORD);
        await(sdk.logUser(new UserInfo(externalId, externalId, null)));
        return sdk.getConferenceService();
    }

    protected String myId() {
        return CalvofenPreferences.id();
    }

    /** Another user, acting through the server stand-in. */
    protected String as(ConferenceServer.User user, String path, String json) throws Exception {
        return server.call(user, path, json).getBody().readUtf8();
    }

    protected static <T> T await(Promise<T> promise) throws Exception {
        final Object[] outcome = new Object[2];
        promise.then((T result, eu.codlab.simplepromise.solve.Solver<Object> solver) -> outcome[0] = new Object[]{result})
                .error(error -> outcome[1] = error);
        eventually(() -> null != outcome[0] || null != outcome[1]);
        if (null != outcome[1]) throw new AssertionError("rejected: " + outcome[1], (Throwable) outcome[1]);
        @SuppressWarnings("unchecked") T result = (T) ((Object[]) outcome[0])[0];
        return result;
    }

    protected static Throwable awaitError(Promise<?> promise) {
        final Throwable[] error = new Throwable[1];
        promise.error(e -> error[0] = e);
        eventually(() -> null != error[0]);
        return error[0];
    }

    /** Runs the main looper until the condition holds. */
    protected static void eventually(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <E> E last(Class<E> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    protected <E> E awaitEvent(Class<E> type) {
        eventually(() -> null != last(type));
        return last(type);
    }
}
