/*
 * Checks how server pushes change the service and which events they post: invitations, participant
 * status changes, added participants, the end of a conference, quality and stats, renegotiation
 * and a conference that starts. Pushes come either from the server, after another user acts on a
 * conference, or straight from push with a name and JSON. Where a push should have no visible
 * effect, a ConferenceUpdatedEvent push follows and its event is awaited, with the test relying on
 * pushes being handled in order, so the checks after it see the earlier push as handled.
 */
package calvofen.com.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.events.success.ConferenceLeftSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUserCallDeclinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserLeftEvent;
import calvofen.com.sdk.events.success.ConferenceUserQualityUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUserUpdatedEvent;
import calvofen.com.sdk.events.success.IncomingCallEvent;
import calvofen.com.sdk.events.success.QualityIndicators;
import calvofen.com.sdk.events.success.RenegociationUpdate;
import calvofen.com.sdk.json.ConferenceDestroyedPush;
import calvofen.com.sdk.json.ConferenceEnded;
import calvofen.server.ConferenceServer;

public class PushTest extends SdkTestCase {

    @Test
    public void anInvitationStartsTheIncomingCallActivityWithItsExtras() throws Exception {
        login();
        // With a default activity set, an invitation starts it as a new task with the conference
        // id, the inviter's id and, as DisplayName, the inviter's external id.
        CalvofenPreferences.setDefaultActivity(Activity.class.getName());
        ConferenceServer.User other = other();
        String id = conferenceOf(other);

        as(other, "/v1/conferences/" + id + "/invite", "{\"externalIds\":[\"" + me + "\"]}");

        awaitEvent(IncomingCallEvent.class);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(id, intent.getStringExtra("ConfId"));
        assertEquals(other.id, intent.getStringExtra("UserId"));
        assertEquals(other.externalId, intent.getStringExtra("DisplayName"));
    }

    @Test
    public void anInvitationWithoutAnIncomingCallActivityIsOnlyPosted() throws Exception {
        login();
        ConferenceServer.User other = other();
        String id = conferenceOf(other);

        as(other, "/v1/conferences/" + id + "/invite", "{\"externalIds\":[\"" + me + "\"]}");

        awaitEvent(IncomingCallEvent.class);
        // Without a default activity the invitation only posts its event and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void participantUpdatesFollowTheirStatus() throws Exception {
        login();
        await(service.create());
        String id = service.getConferenceId();
        ConferenceServer.User joined = joinedByOther(), declining = other();
        // Waiting for the joined user to be ON_AIR keeps that user's later updates apart from the
        // join itself.
        eventually(() -> "ON_AIR".equals(service.findUserById(joined.id).getStatus()));
        await(service.invite(Collections.singletonList(declining.externalId)));

        as(declining, "/v1/conferences/" + id + "/decline", "{}");
        assertEquals(declining.id, awaitEvent(ConferenceUserCallDeclinedEvent.class).getUserId());

        events.clear();
        // An ON_AIR update for a participant is reported as a ConferenceUserUpdatedEvent.
        push("ParticipantUpdatedEvent", "{\"userId\":\"" + joined.id + "\",\"status\":\"ON_AIR\",\"confId\":\"" + id + "\"}");
        assertEquals("ON_AIR", awaitEvent(ConferenceUserUpdatedEvent.class).getUser().getStatus());

        // Another participant going Connecting must not start the leave: after idling through the
        // timeout the service is still in the conference.
        push("ParticipantUpdatedEvent", "{\"userId\":\"" + joined.id + "\",\"status\":\"Connecting\",\"confId\":\"" + id + "\"}");
        eventually(() -> "Connecting".equals(service.findUserById(joined.id).getStatus()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getTimeout()));
        assertTrue(service.isInConference());

        as(joined, "/v1/conferences/" + id + "/leave", "{}");
        // A leaving participant is reported and removed from the service's user list.
        assertEquals(joined.id, awaitEvent(ConferenceUserLeftEvent.class).getUser().getUserId());
        assertNull(service.findUserById(joined.id));
    }

    @Test
    public void ownConnectingKeepsTheTimeoutAndAfterItParticipantUpdatesAreNotReported() throws Exception {
        login();
        await(service.create());
        String id = service.getConferenceId();
        ConferenceServer.User other = joinedByOther();
        eventually(() -> null != service.findUserById(myId()));
        await(service.invite(Collections.singletonList(other().externalId)));
        // The local user's own CONNECTING status leaves the invite's timeout in place, so idling
        // through it makes the service leave.
        push("ParticipantUpdatedEvent", "{\"userId\":\"" + myId() + "\",\"status\":\"CONNECTING\",\"confId\":\"" + id + "\"}");
        eventually(() -> "CONNECTING".equals(service.findUserById(myId()).getStatus()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getTimeout()));
        awaitEvent(ConferenceLeftSuccessEvent.class);

        events.clear();
        // Once the service has left, a participant's DECLINE is no longer reported as a declined
        // call.
        push("ParticipantUpdatedEvent", "{\"userId\":\"" + other.id + "\",\"status\":\"DECLINE\",\"confId\":\"" + id + "\"}");
        push("ConferenceUpdatedEvent", "{}");
        awaitEvent(ConferenceUpdatedEvent.class);
        assertNull(last(ConferenceUserCallDeclinedEvent.class));
    }

    @Test
    public void aParticipantAddedIsReportedJoined() throws Exception {
        login();
        // A user added to another conference while in none causes neither a subscriber exception
        // nor a joined event.
        push("ConferenceUserAddedEvent", "{\"conferenceId\":\"another\",\"userId\":\"added\"}");
        push("ConferenceUpdatedEvent", "{}");
        awaitEvent(ConferenceUpdatedEvent.class);
        assertNull(last(SubscriberExceptionEvent.class));
        assertNull(last(ConferenceUserJoinedEvent.class));
        await(service.create());

        // Inside a conference, a ParticipantAddedEvent is reported as that user joining.
        push("ParticipantAddedEvent", "{\"user\":{\"userId\":\"added\",\"status\":\"ON_AIR\"}}");

        awaitEvent(ConferenceUserJoinedEvent.class, e -> "added".equals(e.getUser().getUserId()));
    }

    @Test
    public void theEndOfTheConferenceClosesTheMediaButNotTheEndOfAnother() throws Exception {
        login();
        await(service.create());
        String id = service.getConferenceId();

        // Destroyed and ended pushes naming another conference leave the current one untouched.
        push("ConferenceDestroyedPushEvent", "{\"conferenceId\":\"another\"}");
        push("ConferenceEndedEvent", "{\"conferenceId\":\"another\"}");
        push("ConferenceUpdatedEvent", "{}");
        awaitEvent(ConferenceUpdatedEvent.class);
        assertTrue(service.isInConference());
        assertNull(last(ConferenceEnded.class));

        // The end of the current conference posts ConferenceEnded, leaves the conference and
        // releases the EGL context.
        push("ConferenceEndedEvent", "{\"conferenceId\":\"" + id + "\"}");
        assertEquals(id, awaitEvent(ConferenceEnded.class).getConferenceId());
        assertFalse(service.isInConference());
        assertNull(service.getEglContext());

        await(service.create());
        // A destroyed push for the current conference also takes the service out of it.
        push("ConferenceDestroyedPushEvent", "{\"conferenceId\":\"" + service.getConferenceId() + "\"}");
        awaitEvent(ConferenceDestroyedPush.class);
        assertFalse(service.isInConference());
    }

    @Test
    public void theMediaServersPushesReachTheConference() throws Exception {
        login();
        await(service.create());
        String id = service.getConferenceId();
        eventually(() -> null != service.findUserById(myId()));

        // Only the entry for the local user changes anything here, giving it the quality LOW; the
        // entry for an unknown user with no quality is passed over.
        push("QualityUpdatedEvent", "{\"user\":[{\"userId\":\"" + myId() + "\",\"quality\":\"LOW\"},{\"userId\":\"nobody\"}]}");
        assertEquals("LOW", awaitEvent(ConferenceUserQualityUpdatedEvent.class).getUser().getQuality());

        push("ConferenceStatsEvent", "{\"conference_id\":\"another\",\"scores\":{\"" + myId() + "\":1.5}}");
        // Stats for another conference are ignored, so exactly one QualityIndicators arrives, with
        // the local user's score of 4.25 as its MOS.
        push("ConferenceStatsEvent", "{\"conference_id\":\"" + id + "\",\"scores\":{\"" + myId() + "\":4.25}}");
        assertEquals(4.25f, awaitEvent(QualityIndicators.class).getMos(), 0f);
        assertEquals(1, events.stream().filter(e -> e instanceof QualityIndicators).count());

        // A renegotiation push for the current conference is posted with its payload attached.
        push("RenegociationUpdate", "{\"conferenceId\":\"" + id + "\",\"type\":\"video\",\"answerReceived\":true}");
        assertNotNull(awaitEvent(RenegociationUpdate.class).getEvent());

        // OwnConferenceStartedEvent moves the service to the started conference, both in its
        // conference id and in the conference's own infos.
        push("OwnConferenceStartedEvent", "{\"conferenceInfos\":{\"conferenceId\":\"started\"}}");
        eventually(() -> "started".equals(service.getConferenceId()));
        assertEquals("started", service.getConference().getConferenceInfos().getConferenceId());
    }
}
