package calvofen.com.sdk.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.ConferenceSdkService;
import calvofen.com.sdk.json.UserInfo;
import calvofen.server.ConferenceServer;
import eu.codlab.simplepromise.Promise;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Runs the SDK from its start against the server stand-in, started once in-process on the port
 * that the settings name. Records every event of the bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String APP_ID = "test-app", PASSWORD = "test-password";
    protected static final ObjectMapper JSON = new ObjectMapper();
    protected static ConferenceServer server;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<CalvofenSdkTemplate> started = new ArrayList<>();
    protected CalvofenSdkTemplate sdk;
    protected ConferenceSdkService service;
    /** The external id of the logged in user, new in each test. */
    protected String me;

    @Before
    public void startServer() throws Exception {
        if (null == server) {
            server = new ConferenceServer(APP_ID, PASSWORD);
            server.start(ConferenceServer.PORT);
            // MockWebServer logs each request it answers, which would bury the tests' own output.
            Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Robolectric empties the main looper between tests, which would leave the default bus
        // waiting for a message that never comes: each test gets a new default bus.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopSdk() {
        EventBus.getDefault().unregister(this);
        for (CalvofenSdkTemplate template : started) {
            template.getConferenceService().unregister();
            template.closeSocket();
        }
    }

    /** Keeps the SDK started by the test, to stop it after the test. */
    protected CalvofenSdkTemplate start(CalvofenSdkTemplate template) {
        started.add(template);
        return sdk = template;
    }

    @Subscribe
    public void onAnyEvent(Object event) {
        events.add(event);
    }

    /** The SDK started with the application's credentials, a new user logged in. */
    protected ConferenceSdkService login() throws Exception {
        me = "me-" + UUID.randomUUID();
        start(new CalvofenSdkTemplate(app, APP_ID, PASSWORD));
        await(sdk.logUser(new UserInfo("Me", me, null)));
        return service = sdk.getConferenceService();
    }

    protected String myId() {
        return CalvofenPreferences.id();
    }

    /** A new user other than the SDK's, acting through the server stand-in. */
    protected static ConferenceServer.User other() {
        return server.user("other-" + UUID.randomUUID());
    }

    protected static JsonNode as(ConferenceServer.User user, String path, String json) throws Exception {
        return JSON.readTree(server.call(user, path, json).getBody().readUtf8());
    }

    /** A conference that the other user created and joined. */
    protected static String conferenceOf(ConferenceServer.User user) throws Exception {
        String id = as(user, "/v1/conferences", "{}").get("confId").asText();
        as(user, "/v1/conferences/" + id + "/join", "{}");
        return id;
    }

    /** A new other user joins the SDK's conference; returned once its stream reached the SDK. */
    protected ConferenceServer.User joinedByOther() throws Exception {
        ConferenceServer.User user = other();
        as(user, "/v1/conferences/" + service.getConferenceId() + "/join", "{}");
        eventually(() -> null != service.findUserById(user.id) && null != service.getMapOfStreams().get(user.id));
        return user;
    }

    /** The statuses of the conference's users, by user id, as the server gives them. */
    protected static Map<String, String> statuses(String conferenceId) throws Exception {
        Map<String, String> statuses = new HashMap<>();
        for (JsonNode user : as(other(), "/v1/conferences/" + conferenceId + "/status", "").path("conferenceUsers")) {
            statuses.put(user.get("userId").asText(), user.get("status").asText());
        }
        return statuses;
    }

    /** Relays a push of that type and content to the SDK's user. */
    protected void push(String type, String event) {
        server.push(myId(), "{\"type\":\"" + type + "\",\"event\":" + event + "}");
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

    /** Runs the main looper until the condition holds, then once more for what came before it. */
    protected static void eventually(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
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
        return awaitEvent(type, e -> true);
    }

    /** The last event of that type that matches, once one came. */
    protected <E> E awaitEvent(Class<E> type, Predicate<E> matching) {
        final Object[] found = new Object[1];
        eventually(() -> {
            for (Object event : events) {
                if (type.isInstance(event) && matching.test(type.cast(event))) found[0] = event;
            }
            return null != found[0];
        });
        return type.cast(found[0]);
    }
}
