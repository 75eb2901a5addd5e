/*
 * Checks the answers of the SDK service's query and settings methods, driven through SdkTestCase
 * against the in-process conference server. Each test starts with login(), which sets the service
 * field that every later call uses. The first test starts the demo and waits for its users. The
 * second test checks the values before any conference. It then creates a conference and has a
 * second server-side user join it through joinedByOther, which returns only once that user and its
 * stream reached the service. It then checks ids, users, media attachment, audio routes, the
 * timeout and the camera.
 */
package calvofen.com.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.audio.AudioRoute;
import com.calvofen.android.media.video.Camera2Enumerator;

import org.junit.Test;
import org.webrtc.VideoRenderer;

import java.util.ArrayList;
import java.util.List;

import calvofen.com.sdk.events.success.CameraSwitchSuccessEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import calvofen.server.ConferenceServer;

public class QueriesTest extends SdkTestCase {

    @Test
    public void theDemoHoldsItsThreeUsers() throws Exception {
        login();

        assertTrue(await(service.demo()));

        // eventually runs the main looper for up to ten seconds until four users are listed; only
        // three names are checked below, and containsAll ignores order and any extra name.
        eventually(() -> service.getConferenceUsers().size() == 4);
        List<String> names = new ArrayList<>();
        for (DefaultConferenceUser user : service.getConferenceUsers()) names.add(user.getUserInfo().getName());
        assertTrue(names.containsAll(java.util.Arrays.asList("Julie", "Sophie", "Mike")));
        assertEquals(ConferenceSimpleState.CONFERENCE, service.getConferenceType());
    }

    @Test
    public void answersQueriesOnTheConferenceAndItsSettings() throws Exception {
        login();
        // Before any conference exists, the current speaker is already the logged-in user's own
        // id.
        assertEquals(myId(), service.currentSpeaker());
        assertFalse(service.attachMediaStream(null, null));
        assertFalse(service.isLive());
        assertEquals(ConferenceSimpleState.NONE, service.getConferenceType());
        assertTrue(service.getLastInvitationUsers().isEmpty());

        // The create must be awaited, because joinedByOther builds its join path from
        // getConferenceId.
        await(service.create());
        ConferenceServer.User other = joinedByOther();
        // joinedByOther waits only for the other user, so this also waits until the own user is
        // known.
        eventually(() -> null != service.findUserById(myId()));

        String id = service.getConferenceId();
        assertEquals(id, service.getCurrentConferenceId());
        assertEquals(id, service.getAliasId());
        assertTrue(service.isLive() && service.isInConference());
        assertEquals(ConferenceSimpleState.CONFERENCE, service.getConferenceType());
        assertEquals(2, service.getConferenceUsers().size());
        assertEquals(2, service.getConferenceRoomSize());
        assertEquals(myId(), service.currentSpeaker());
        // The upper-cased id still finds the user here, while getUser with the same id gives null,
        // so only findUserById matches it regardless of case.
        assertEquals(other.id, service.findUserById(other.id.toUpperCase()).getUserId());
        assertNull(service.getUser(other.id.toUpperCase()));
        assertEquals(other.id, service.getUser(other.id).getUserId());
        assertEquals(0, service.getPeerVuMeter(other.id));
        assertEquals(0, service.getSdkPeerVuMeter(other.id));

        // This is the stream whose arrival joinedByOther waited for, so it is not null here.
        MediaStream stream = service.getMapOfStreams().get(other.id);
        // The empty renderer serves only as the value that is attached and then detached again.
        VideoRenderer.Callbacks renderer = new VideoRenderer.Callbacks() {
        };
        assertTrue(service.attachMediaStream(stream, renderer));
        assertTrue(service.unAttachMediaStream(stream, renderer));
        assertTrue(service.setUserPosition(other.id, 90, 1));
        assertNotNull(service.getEglContext());

        // The route starts on the phone and reports the speaker once it is set; two routes are
        // listed.
        assertEquals(AudioRoute.ROUTE_PHONE, service.currentRoute());
        assertTrue(service.setAudioRoute(AudioRoute.ROUTE_SPEAKER));
        assertEquals(AudioRoute.ROUTE_SPEAKER, service.currentRoute());
        assertEquals(2, service.getAvailableRoutes().size());
        assertTrue(service.setDefaultBuiltInSpeaker(false));

        assertTrue(service.setTimeOut(5000));
        assertEquals(5000, service.getTimeout());
        // cancelTimeout hands back the service itself, so calls on it can be chained.
        assertEquals(service, service.cancelTimeout());
        service.setStatEnabled(true);

        // The default is the back camera, so the switch lands on the front one. last reads the
        // newest such event already recorded by onAnyEvent, with no wait beyond the extra looper
        // run inside await.
        service.setDefaultCamera(Camera2Enumerator.BACK);
        await(service.startVideo());
        await(service.switchCamera());
        assertTrue(last(CameraSwitchSuccessEvent.class).isFrontCamera());
    }
}
