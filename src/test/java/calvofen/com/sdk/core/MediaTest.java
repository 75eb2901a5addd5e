/*
 * Exercises the service's media controls inside a created conference: video, screen sharing,
 * camera switching, muting, and how a remote peer's streams and signalling follow its joins,
 * updates and leaves. Some tests deny a permission through Robolectric's shadow application before
 * the call that needs it. gainOf reads private fields by reflection to get the gain the media
 * engine holds for a peer.
 */
package calvofen.com.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.MediaSDK;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import calvofen.com.sdk.core.abs.AbstractConferenceSdkService;
import calvofen.com.sdk.events.error.CameraSwitchErrorEvent;
import calvofen.com.sdk.events.error.PermissionRefusedEvent;
import calvofen.com.sdk.events.promises.NotInConferenceException;
import calvofen.com.sdk.events.promises.PromisePermissionRefusedEventException;
import calvofen.com.sdk.events.success.CameraSwitchSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserLeftEvent;
import calvofen.com.sdk.events.success.ConferenceUserUpdatedEvent;
import calvofen.com.sdk.events.success.ScreenShareRequestEvent;
import calvofen.com.sdk.events.success.ScreenStreamAddedEvent;
import calvofen.com.sdk.events.success.ScreenStreamRemovedEvent;
import calvofen.com.sdk.events.success.StartScreenShareAnswerEvent;
import calvofen.com.sdk.events.success.StartVideoAnswerEvent;
import calvofen.com.sdk.events.success.StopScreenShareAnswerEvent;
import calvofen.com.sdk.events.success.StopVideoAnswerEvent;
import calvofen.server.ConferenceServer;

public class MediaTest extends SdkTestCase {

    @Test
    public void startsStopsAndTogglesTheVideo() throws Exception {
        login();
        await(service.create());

        assertTrue(await(service.startVideo()));
        assertTrue(service.isVideoOn());
        assertTrue(last(StartVideoAnswerEvent.class).isSuccess());
        // The stream map is keyed by user id; starting video gives the local stream exactly one
        // video track and stopping removes it, both checked by polling.
        eventually(() -> service.getMapOfStreams().get(myId()).videoTracks().size() == 1);

        assertTrue(await(service.stopVideo()));
        assertFalse(service.isVideoOn());
        assertTrue(last(StopVideoAnswerEvent.class).isSuccess());
        eventually(() -> service.getMapOfStreams().get(myId()).videoTracks().isEmpty());

        // Toggling while the video is off turns it back on.
        service.toggleVideo();
        eventually(service::isVideoOn);
    }

    @Test
    public void videoNeedsTheCameraPermissionAndAConference() throws Exception {
        login();
        // Stopping video outside a conference fails with NotInConferenceException; with the camera
        // denied after create, starting fails with a CAMERA refusal and the video stays off.
        assertTrue(awaitError(service.stopVideo()) instanceof NotInConferenceException);
        await(service.create());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        assertTrue(awaitError(service.startVideo()) instanceof PromisePermissionRefusedEventException);
        assertEquals(PermissionRefusedEvent.Permission.CAMERA, last(PermissionRefusedEvent.class).getPermission());
        assertFalse(service.isVideoOn());
    }

    @Test
    public void sharesTheScreenOnceTheApplicationHandsTheCapturePermission() throws Exception {
        login();
        // Before any conference, starting a share fails in the media engine with
        // MediaEngineException.
        assertTrue(awaitError(service.startScreenShare(new Intent(), 1280, 720)) instanceof MediaEngineException);
        service.onUserCanceledScreenShare();
        await(service.create());

        // Sharing takes two steps: the request posts a ScreenShareRequestEvent carrying the
        // capture intent, and the application hands that intent back to startScreenShare with a
        // size, here 1280 by 720.
        service.sendRequestStartScreenShare();
        Intent capture = awaitEvent(ScreenShareRequestEvent.class).getCaptureIntent();
        assertNotNull(capture);
        assertTrue(await(service.startScreenShare(capture, 1280, 720)));
        assertTrue(service.isScreenShareOn());
        assertTrue(last(StartScreenShareAnswerEvent.class).isSuccess());
        assertEquals(myId(), last(ScreenStreamAddedEvent.class).getPeer());
        assertNotNull(service.getMapOfScreenShareStreams().get(myId()));

        // Toggling while sharing stops the share, reports the local stream removed and drops it
        // from the screen share map.
        service.toggleScreenShare();
        eventually(() -> null != last(StopScreenShareAnswerEvent.class));
        assertFalse(service.isScreenShareOn());
        assertEquals(myId(), last(ScreenStreamRemovedEvent.class).getPeer());
        assertNull(service.getMapOfScreenShareStreams().get(myId()));

        // Clearing the events makes awaitEvent wait for a new request rather than find the earlier
        // one.
        events.clear();
        service.toggleScreenShare();
        assertNotNull(awaitEvent(ScreenShareRequestEvent.class));
        await(service.startScreenShare(capture, 1280, 720));
        // A user cancelling a running share turns it off and reports its stream removed.
        service.onUserCanceledScreenShare();
        assertFalse(service.isScreenShareOn());
        assertNotNull(awaitEvent(ScreenStreamRemovedEvent.class));
    }

    @Test
    public void switchesTheCameraOnlyWhileItCaptures() throws Exception {
        login();
        await(service.create());

        // Switching before video resolves false with a CameraSwitchErrorEvent; once video
        // captures, the switch moves off the front camera, so isFrontCamera is false.
        assertFalse(await(service.switchCamera()));
        assertNotNull(last(CameraSwitchErrorEvent.class));

        await(service.startVideo());
        assertTrue(await(service.switchCamera()));
        assertFalse(last(CameraSwitchSuccessEvent.class).isFrontCamera());
    }

    @Test
    public void mutesItselfAndOtherUsers() throws Exception {
        login();
        await(service.create());
        ConferenceServer.User other = joinedByOther();

        assertTrue(service.mute(true));
        assertTrue(service.isMuted());
        assertTrue(service.mute(false));
        assertFalse(service.isMuted());
        // Listener mode counts as muted even after an explicit unmute.
        service.setListenerMode(true);
        assertTrue(service.isMuted());

        // Muting another user sets that peer's gain in the media engine to 0, while an unknown
        // user id returns false and is never reported muted.
        assertTrue(service.muteUser(other.id, true));
        assertTrue(service.isUserMuted(other.id));
        assertEquals(0f, gainOf(other.id), 0f);
        assertFalse(service.muteUser("nobody", true));
        assertFalse(service.isUserMuted("nobody"));
    }

    /** The gain that the SDK last gave the media engine for that peer. */
    @SuppressWarnings("unchecked")
    private float gainOf(String peer) throws Exception {
        // Reaches the service's media field and that object's gains map, keyed by peer id.
        Field media = AbstractConferenceSdkService.class.getDeclaredField("media"), gains = MediaSDK.class.getDeclaredField("gains");
        media.setAccessible(true);
        gains.setAccessible(true);
        return ((Map<String, Float>) gains.get(media.get(service))).get(peer);
    }

    @Test
    public void withoutTheMicrophoneTheUserStartsMutedAndCanNotUnmute() throws Exception {
        login();
        // With the microphone denied before create, the user starts muted with a MICROPHONE
        // refusal, and unmuting returns false.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        await(service.create());

        assertTrue(service.isMuted());
        assertEquals(PermissionRefusedEvent.Permission.MICROPHONE, last(PermissionRefusedEvent.class).getPermission());
        assertFalse(service.mute(false));
        assertTrue(service.isMuted());
    }

    @Test
    public void theEngineAddsUpdatesAndRemovesThePeersStreamsAndSendsTheirCandidates() throws Exception {
        login();
        await(service.create());
        String id = service.getConferenceId();
        ConferenceServer.User other = joinedByOther();
        // The predicate skips join events for any other user and those that do not yet carry a
        // media stream.
        awaitEvent(ConferenceUserJoinedEvent.class, e -> other.id.equals(e.getUser().getUserId()) && null != e.getMediaStream());

        // Starting the other user's video on the server reaches the service as an update whose
        // stream has one video track.
        as(other, "/v1/conferences/" + id + "/users/" + other.id + "/video/start", "{}");
        awaitEvent(ConferenceUserUpdatedEvent.class, e -> other.id.equals(e.getUser().getUserId())
                && e.getMediaStream().videoTracks().size() == 1);

        as(other, "/v1/conferences/" + id + "/leave", "{}");
        assertEquals(other.id, awaitEvent(ConferenceUserLeftEvent.class).getUser().getUserId());
        // After the leave event the peer's stream is gone from the map.
        assertNull(service.getMapOfStreams().get(other.id));

        // The flags build up over the whole history: both an ANSWER and a CANDIDATES entry from
        // this user to the other peer must appear, in any order.
        boolean answered = false, candidates = false;
        for (JsonNode entry : as(other, "/v1/conferences/" + id + "/history", "")) {
            if (myId().equals(entry.path("userId").asText()) && other.id.equals(entry.path("peer").asText())) {
                answered |= entry.get("type").asText().equals("ANSWER");
                candidates |= entry.get("type").asText().equals("CANDIDATES");
            }
        }
        assertTrue(answered && candidates);
    }
}
