/*
 * Runs one conference round trip in a Robolectric Android environment, against the server that the
 * SDK is configured for: log Alice in, create a conference, invite bob, read the status, leave,
 * log out. Each then step prints the previous promise's result and resolves its Solver with the
 * next SDK promise. The next step therefore receives that promise's value, and the steps run
 * strictly in order. A latch is released by the last step or by the error handler, and the test
 * thread waits on it.
 */
package calvofen.example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.services.ConferenceSdkService;
import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import eu.codlab.simplepromise.solve.Solver;

/**
 * The host application's part: it starts the SDK with its credentials, logs Alice in, creates a
 * conference, invites Bob, reads the conference's status, leaves and logs out, printing each
 * outcome. Android is Robolectric here; the server is the stand-in, started beforehand with the
 * same application id and password (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    private static final String APP_ID = "my-app-id", PASSWORD = "my-password";

    @Test
    public void run() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Builds the SDK with the application id and password; its constructor also initialises
        // the preferences that a successful identification later writes the user token into.
        CalvofenSdkTemplate sdk = new CalvofenSdkTemplate(application, APP_ID, PASSWORD);
        final ConferenceSdkService conference = sdk.getConferenceService();
        // Count of one: whichever of the final step or the error handler runs first releases the
        // test thread.
        final CountDownLatch done = new CountDownLatch(1);

        sdk.logUser(new UserInfo("Alice", "alice", null))
                .then((Boolean loggedIn, Solver<Boolean> next) -> {
                    System.out.println("Logged in: " + loggedIn);
                    // Resolving with a promise chains it, so the next step gets the Boolean that
                    // create resolves with, not the promise itself.
                    next.resolve(conference.create());
                })
                .then((Boolean joined, Solver<List<ConferenceRefreshedEvent>> next) -> {
                    System.out.println("Conference " + conference.getConferenceId() + " created, joined: " + joined);
                    next.resolve(conference.invite(Collections.singletonList("bob")));
                })
                .then((List<ConferenceRefreshedEvent> invited, Solver<GetConferenceStatusEvent> next) -> {
                    // Prints only the first refreshed event's user id.
                    System.out.println("Invited: " + invited.get(0).getUserId());
                    next.resolve(conference.getConferenceStatus(conference.getConferenceId()));
                })
                .then((GetConferenceStatusEvent status, Solver<Boolean> next) -> {
                    for (DefaultConferenceUser user : status.getConferenceUsers()) {
                        System.out.println("Status: " + user.getUserInfo().getName() + " is " + user.getStatus());
                    }
                    next.resolve(conference.leave());
                })
                .then((Boolean left, Solver<Boolean> next) -> {
                    System.out.println("Left: " + left);
                    next.resolve(conference.logout());
                })
                .then((Boolean loggedOut, Solver<Object> next) -> {
                    System.out.println("Logged out: " + loggedOut);
                    // Last step: nothing is resolved further, only the latch is released.
                    done.countDown();
                })
                .error(error -> {
                    System.out.println("Failed: " + error);
                    done.countDown();
                });

        // Waits at most 30 seconds; the boolean that await returns is not checked, so a timeout
        // ends the test without a failure.
        done.await(30, TimeUnit.SECONDS);
    }
}
