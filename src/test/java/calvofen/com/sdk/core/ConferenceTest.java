/*
 * Drives the conference service end to end against a conference server. Each test logs in, runs a
 * service call through await or awaitError, and then checks the service's state, the last recorded
 * event of a given class, or the server's view of participant statuses and history. Calls keep the
 * order the service needs: login before any conference call, and create or join before invite,
 * recording, broadcast or leave. Timeout tests move the paused main looper's clock with
 * Robolectric's shadow instead of waiting in real time.
 */
package calvofen.com.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.error.ConferenceJoinedError;
import calvofen.com.sdk.events.error.ConferenceLeftError;
import calvofen.com.sdk.events.error.UnsubscribeFromCallConferenceErrorEvent;
import calvofen.com.sdk.events.promises.InConferenceException;
import calvofen.com.sdk.events.promises.NotInConferenceException;
import calvofen.com.sdk.events.promises.PromiseConferenceJoinedErrorException;
import calvofen.com.sdk.events.promises.PromiseDeclineConferenceResultEventException;
import calvofen.com.sdk.events.success.AddConferenceParticipantResultEvent;
import calvofen.com.sdk.events.success.ConferenceCreationSuccess;
import calvofen.com.sdk.events.success.ConferenceJoinedSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceLeftSuccessEvent;
import calvofen.com.sdk.events.success.ConferencePreJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.GetConferenceHistoryEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.SdkLogoutSuccessEvent;
import calvofen.com.sdk.events.success.SendBroadcastResultEvent;
import calvofen.com.sdk.events.success.StopRecordingResultEvent;
import calvofen.com.sdk.events.success.SubscribeConferenceEvent;
import calvofen.com.sdk.events.success.SubscribeForCallConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeFromConferenceAnswerEvent;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;
import calvofen.com.sdk.models.RecordingStatus;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import calvofen.server.ConferenceServer;

public class ConferenceTest extends SdkTestCase {

    @Test
    public void createsAndJoinsAConferenceAndStartsTheMedia() throws Exception {
        login();
        // Creating also joins, so the creation, pre-join and joined events checked below all carry
        // the same new conference id.
        assertTrue(await(service.create()));

        String id = service.getConferenceId();
        assertEquals(id, last(ConferenceCreationSuccess.class).getConferenceId());
        assertEquals(id, last(ConferencePreJoinedEvent.class).getConferenceId());
        assertEquals(id, last(ConferenceJoinedSuccessEvent.class).getConferenceId());
        assertTrue(service.isInConference());
        assertNotNull(service.getEglContext());
        // The local user shows up in the service's user list only later, so the test polls for it
        // instead of asserting at once.
        eventually(() -> null != service.findUserById(myId()));
        assertEquals("ON_AIR", statuses(id).get(myId()));
    }

    @Test
    public void joinsByAliasTheConferenceOfThoseAlreadyThere() throws Exception {
        ConferenceServer.User other = other();
        String alias = "team-" + other.id;
        // The other user makes a conference under the alias and is already in it, so joining by
        // that alias must land in the same conference, with that id and that alias.
        String id = as(other, "/v1/conferences", "{\"conferenceAlias\":\"" + alias + "\"}").get("confId").asText();
        as(other, "/v1/conferences/" + id + "/join", "{}");

        login();
        assertTrue(await(service.join(alias)));

        assertEquals(id, service.getConferenceId());
        assertEquals(alias, service.getAliasId());
        eventually(() -> null != service.findUserById(other.id));
    }

    @Test
    public void joinsByIdOnceAndRejectsASecondJoin() throws Exception {
        String id = conferenceOf(other());
        login();

        assertTrue(await(service.joinUsingConferenceId(id)));
        // A second join while already in a conference fails with InConferenceException and leaves
        // the current conference id unchanged.
        assertTrue(awaitError(service.joinCalvofenConference(id)) instanceof InConferenceException);
        assertEquals(id, service.getConferenceId());
    }

    @Test
    public void aFailedJoinClosesTheMedia() throws Exception {
        login();

        // The server answers an unknown id with 404, which fails the join, reaches the application
        // as a ConferenceJoinedError, and leaves no conference id and no EGL context behind.
        Throwable error = awaitError(service.joinUsingConferenceId("no-such-conference"));

        assertTrue(error instanceof PromiseConferenceJoinedErrorException);
        assertTrue(last(ConferenceJoinedError.class).message().contains("404"));
        assertFalse(service.isInConference());
        assertNull(service.getConferenceId());
        assertNull(service.getEglContext());
    }

    @Test
    public void listensToAConference() throws Exception {
        String id = conferenceOf(other());
        login();

        assertTrue(await(service.listenConference(id)));

        assertTrue(service.isListenerMode());
        assertEquals("ON_AIR", statuses(id).get(myId()));
    }

    @Test
    public void leavesTheConferenceAndReportsARefusedLeaveAsALeaveError() throws Exception {
        ConferenceServer.User other = other();
        String id = conferenceOf(other);
        login();
        await(service.joinUsingConferenceId(id));
        // Waiting for both users first means that leaving leaves exactly one user behind, which
        // the left event reports as 1.
        eventually(() -> null != service.findUserById(other.id) && null != service.findUserById(myId()));

        assertTrue(await(service.leave()));
        assertEquals(1, last(ConferenceLeftSuccessEvent.class).getLeftInConference());
        assertFalse(service.isInConference());
        assertEquals("LEFT", statuses(id).get(myId()));

        await(service.joinUsingConferenceId(id));
        // Once the server's leave endpoint has already been hit for this user, the service's own
        // leave resolves false instead of failing, and the 403 refusal arrives as a
        // ConferenceLeftError.
        as(server.user(me), "/v1/conferences/" + id + "/leave", "{}");
        assertFalse(await(service.leave()));
        assertTrue(last(ConferenceLeftError.class).message().contains("403"));
    }

    @Test
    public void invitesUsersAndSchedulesTheLeaveTimeout() throws Exception {
        login();
        await(service.create());
        ConferenceServer.User other = other();

        // The awaited list holds one refreshed entry per invited external id, and the server now
        // lists the invitee as CONNECTING.
        List<ConferenceRefreshedEvent> invited = await(service.invite(Collections.singletonList(other.externalId)));

        assertEquals(other.externalId, invited.get(0).getUserId());
        assertTrue(last(AddConferenceParticipantResultEvent.class).isSuccess());
        assertEquals("CONNECTING", statuses(service.getConferenceId()).get(other.id));
        // The next scheduled task time is an uptime instant, so subtracting the current uptime
        // gives its delay; with uptime at 1000 ms and the task at 1000 plus the timeout, the
        // difference equals getTimeout.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertEquals(service.getTimeout(), next - SystemClock.uptimeMillis());
    }

    @Test
    public void leavesWhenNobodyJoinedWithinTheTimeout() throws Exception {
        login();
        await(service.create());
        await(service.invite(Collections.singletonList(other().externalId)));

        // idleFor advances the main looper by exactly the timeout, which runs the leave that the
        // invite scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getTimeout()));

        awaitEvent(ConferenceLeftSuccessEvent.class);
        assertFalse(service.isInConference());
    }

    @Test
    public void aJoiningUserCancelsTheTimeout() throws Exception {
        login();
        await(service.create());
        await(service.invite(Collections.singletonList(other().externalId)));

        // Another user joining before the timeout cancels the scheduled leave, so idling through
        // the full timeout afterwards keeps the service in the conference with no left event.
        joinedByOther();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getTimeout()));

        assertTrue(service.isInConference());
        assertNull(last(ConferenceLeftSuccessEvent.class));
    }

    @Test
    public void declinesAnInvitation() throws Exception {
        login();
        ConferenceServer.User other = other();
        String id = conferenceOf(other);
        as(other, "/v1/conferences/" + id + "/invite", "{\"externalIds\":[\"" + me + "\"]}");

        // The first decline of the invitation succeeds and the server records DECLINE; the second
        // is refused, which fails the promise and gives a failed DeclineConferenceResultEvent.
        assertTrue(await(service.decline(id)).isSuccess());

        assertEquals("DECLINE", statuses(id).get(myId()));
        assertTrue(awaitError(service.decline(id)) instanceof PromiseDeclineConferenceResultEventException);
        assertFalse(last(DeclineConferenceResultEvent.class).isSuccess());
    }

    @Test
    public void logsOutOnceThenIsAlreadyLoggedOut() throws Exception {
        login();

        assertTrue(await(service.logout()));
        assertEquals("Logout success", last(SdkLogoutSuccessEvent.class).message());
        assertNull(myId());
        assertNull(CalvofenPreferences.token());

        // A second logout still resolves true, and only the event's message tells it apart from
        // the first.
        assertTrue(await(service.logout()));
        assertEquals("Already logged out", last(SdkLogoutSuccessEvent.class).message());
    }

    @Test
    public void replaysARecordedConference() throws Exception {
        login();
        await(service.create());
        String recorded = service.getConferenceId();
        // Recording before leaving gives the conference something to replay; the replay runs as a
        // new conference with its own id, of type REPLAY and in listener mode.
        await(service.startRecording());
        await(service.stopRecording());
        await(service.leave());

        assertTrue(await(service.replay(recorded, 1000)));

        assertTrue(service.isInConference());
        assertFalse(recorded.equals(service.getConferenceId()));
        assertEquals(ConferenceSimpleState.REPLAY, service.getConferenceType());
        assertTrue(service.isListenerMode());
    }

    @Test
    public void recordsAndTogglesTheRecording() throws Exception {
        login();
        await(service.create());
        eventually(() -> null != service.findUserById(myId()));

        assertTrue(await(service.startRecording()));
        awaitEvent(RecordingStatusUpdateEvent.class);
        assertEquals(RecordingStatus.RECORDING, service.getConference().getRecordingStatus());
        assertEquals(myId(), service.getConference().getRecordingUser());
        assertTrue(service.findUserById(myId()).isRecordingOwner());

        // Toggling while recording stops the recording, clears the start timestamp and takes the
        // owner flag away from the local user.
        service.toggleRecording();
        eventually(() -> RecordingStatus.NOT_RECORDING == service.getConference().getRecordingStatus());
        assertNull(service.getConference().getStartRecordTimestamp());
        assertFalse(service.findUserById(myId()).isRecordingOwner());

        // A stop after the recording has already ended is refused by the server with 409, which
        // fails the promise and gives a failed StopRecordingResultEvent.
        assertTrue(awaitError(service.stopRecording()).getMessage().contains("409"));
        assertFalse(last(StopRecordingResultEvent.class).isSuccess());
    }

    @Test
    public void readsTheStatusAndTheHistoryOfAConference() throws Exception {
        ConferenceServer.User other = other();
        String id = conferenceOf(other);
        login();

        GetConferenceStatusEvent status = await(service.getConferenceStatus(id));
        // The status lists the other user first, with its external id in its user info, and the
        // awaited result equals the last status event recorded.
        assertEquals(other.id, status.getConferenceUsers().get(0).getUserId());
        assertEquals(other.externalId, status.getConferenceUsers().get(0).getUserInfo().getExternalId());
        assertEquals(status, last(GetConferenceStatusEvent.class));

        GetConferenceHistoryEvent history = await(service.conferenceHistory(id));
        // The history opens with CREATED and then the other user's JOINED, in that order.
        assertEquals("CREATED", history.getHistory().get(0).getType());
        assertEquals("JOINED", history.getHistory().get(1).getType());
        assertEquals(other.id, history.getHistory().get(1).getUserId());
    }

    @Test
    public void getInvitedUsersKeepsOnlyThoseConnecting() throws Exception {
        login();
        await(service.create());
        ConferenceServer.User declining = other(), connecting = other();
        await(service.invite(java.util.Arrays.asList(declining.externalId, connecting.externalId)));
        // Of two invitees, one declines, so getInvitedUsers must hold only the one still
        // connecting, which the test checks by both its id and a count of 1.
        as(declining, "/v1/conferences/" + service.getConferenceId() + "/decline", "{}");

        ConferenceUsersInvitedEvent invited = await(service.getInvitedUsers());

        DefaultConferenceUser only = invited.getUsers().iterator().next();
        assertEquals(connecting.id, only.getUserId());
        assertEquals(1, com.google.common.collect.Iterables.size(invited.getUsers()));
    }

    @Test
    public void broadcastsInAConferenceOnly() throws Exception {
        login();
        // Broadcasting before any conference fails with NotInConferenceException.
        assertTrue(awaitError(service.sendBroadcastMessage("hello")) instanceof NotInConferenceException);

        await(service.create());
        assertTrue(await(service.sendBroadcastMessage("hello")));
        assertTrue(last(SendBroadcastResultEvent.class).isSuccess());
        // The sent text is read back as the last entry of the conference history, as another user
        // sees it.
        JsonNode history = as(other(), "/v1/conferences/" + service.getConferenceId() + "/history", "");
        assertEquals("hello", history.get(history.size() - 1).get("message").asText());
    }

    @Test
    public void subscribesToTheEventsOfAConference() throws Exception {
        ConferenceServer.User other = other();
        String id = conferenceOf(other);
        login();

        // Subscribing without joining still brings that conference's events here, such as a
        // recording that the other user starts.
        assertTrue(await(service.subscribe(id)));
        assertEquals(id, last(SubscribeConferenceEvent.class).getEvent().getConferenceId());
        as(other, "/v1/conferences/" + id + "/recording/start", "{}");
        assertEquals(other.id, awaitEvent(RecordingStatusUpdateEvent.class).getUserId());

        await(service.joinUsingConferenceId(id));
        // The unsubscribe is made after joining the same conference and still succeeds.
        assertTrue(await(service.unSubscribe()));
        assertTrue(last(UnSubscribeConferenceAnswerEvent.class).isSuccess());
    }

    @Test
    public void subscribesToTheStartOfAConference() throws Exception {
        String id = conferenceOf(other());
        login();

        assertTrue(await(service.subscribeForCall(id)));
        assertEquals(id, last(SubscribeForCallConferenceAnswerEvent.class).getConferenceId());
        assertTrue(await(service.unSubscribeFromCall(id)));
        assertEquals(id, last(UnSubscribeFromConferenceAnswerEvent.class).getConferenceId());

        // A second unsubscribe from the same call fails, and its error event carries the server's
        // 404.
        awaitError(service.unSubscribeFromCall(id));
        assertTrue(last(UnsubscribeFromCallConferenceErrorEvent.class).message().contains("404"));
    }
}
