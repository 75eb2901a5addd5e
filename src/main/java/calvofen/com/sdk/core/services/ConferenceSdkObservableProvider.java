/*
 * Maps each conference operation onto one method of the REST interface returned by the inherited
 * getService(), passing the arguments unchanged. It hands back the Retrofit Call without running
 * it, so no request leaves here. The caller executes or enqueues each Call, and Retrofit allows
 * that only once per Call. The class keeps no state of its own; the only thing its methods share
 * is the interface instance from the base class.
 */
package calvofen.com.sdk.core.services;

import com.calvofen.android.media.peer.SdpDescription;

import java.util.List;

import calvofen.com.sdk.core.abs.AbstractConferenceSdkObservableProvider;
import calvofen.com.sdk.core.network.IConferenceRService;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.ReplayConferenceEvent;
import calvofen.com.sdk.events.success.ResumeConference;
import calvofen.com.sdk.json.BroadcastEvent;
import calvofen.com.sdk.json.CreateConferenceParams;
import calvofen.com.sdk.json.DeviceEvent;
import calvofen.com.sdk.json.SdkConferenceInvitation;
import calvofen.com.sdk.json.SdkConferenceReplayBody;
import calvofen.com.sdk.json.StartScreenSharingResponse;
import calvofen.com.sdk.json.StartVideoResponse;
import calvofen.com.sdk.json.StopScreenSharingResponse;
import calvofen.com.sdk.json.StopVideoResponse;
import calvofen.com.sdk.models.CandidatesPush;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.HistoryConference;
import calvofen.com.sdk.models.SubscribeConference;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Hands each call of the conference service on to the conference REST interface. The demo
 * answer is a conference answer.
 */
public class ConferenceSdkObservableProvider extends AbstractConferenceSdkObservableProvider<IConferenceRService, ConferenceResponse> {
    /**
     * Sends the creation parameters unchanged. The answer type ConferenceResponse is the base
     * class's second type parameter, and the demo call below shares it.
     */
    @Override
    public Call<ConferenceResponse> getCreateConferenceObservable(CreateConferenceParams params) {
        return getService().create(params);
    }

    @Override
    public Call<ConferenceResponse> getCreateDemoObservable() {
        return getService().demo();
    }

    /**
     * Besides the conference id, joining sends the given DeviceEvent, and the answer is parsed as
     * a ResumeConference rather than a raw body.
     */
    @Override
    public Call<ResumeConference> joinConference(String conferenceId, DeviceEvent device) {
        return getService().join(conferenceId, device);
    }

    /**
     * Calls typed Call<ResponseBody>, like this one, leave the body unparsed. The caller decides
     * what to read from it and must close it, as OkHttp requires.
     */
    @Override
    public Call<ResponseBody> leaveConference(String conferenceId) {
        return getService().leave(conferenceId);
    }

    @Override
    public Call<ResponseBody> getDeclineObservable(String conferenceId) {
        return getService().decline(conferenceId);
    }

    @Override
    public Call<ResponseBody> getInviteObservable(String conferenceId, SdkConferenceInvitation invitation) {
        return getService().invite(conferenceId, invitation);
    }

    /**
     * Unlike the other calls, this one takes a token instead of a conference id.
     */
    @Override
    public Call<ResponseBody> getLogOutObservable(String token) {
        return getService().logout(token);
    }

    @Override
    public Call<ReplayConferenceEvent> getReplayObservable(String conferenceId, SdkConferenceReplayBody body) {
        return getService().replay(conferenceId, body);
    }

    @Override
    public Call<ResponseBody> getStartRecordingObservable(String conferenceId) {
        return getService().startRecording(conferenceId);
    }

    @Override
    public Call<ResponseBody> getStopRecordingObservable(String conferenceId) {
        return getService().stopRecording(conferenceId);
    }

    @Override
    public Call<GetConferenceStatusEvent> getConferenceStatusObservable(String conferenceId) {
        return getService().status(conferenceId);
    }

    /**
     * The answer is a JSON list, parsed into HistoryConference entries.
     */
    @Override
    public Call<List<HistoryConference>> getConferenceHistoryObservable(String conferenceId) {
        return getService().history(conferenceId);
    }

    @Override
    public Call<SubscribeConference> getSubscribeObservable(String conferenceId) {
        return getService().subscribe(conferenceId);
    }

    @Override
    public Call<ResponseBody> getUnSubscribeObservable(String conferenceId) {
        return getService().unSubscribe(conferenceId);
    }

    @Override
    public Call<ResponseBody> getSubscribeForCallObservable(String conferenceId) {
        return getService().subscribeForCall(conferenceId);
    }

    /**
     * The answer type is itself a Response, so executing this Call yields a Response that wraps a
     * Response<ResponseBody>, and the caller unwraps two levels. The unsubscribe call above gives
     * a bare ResponseBody instead.
     */
    @Override
    public Call<Response<ResponseBody>> getUnSubscribeFromCallObservable(String conferenceId) {
        return getService().unSubscribeFromCall(conferenceId);
    }

    @Override
    public Call<ResponseBody> broadcastMessage(String conferenceId, BroadcastEvent message) {
        return getService().broadcast(conferenceId, message);
    }

    /**
     * The four video and screen-share calls take a user id besides the conference id, and each has
     * its own typed start or stop answer.
     */
    @Override
    public Call<StartVideoResponse> getStartVideoObservable(String conferenceId, String userId) {
        return getService().startVideo(conferenceId, userId);
    }

    @Override
    public Call<StopVideoResponse> getStopVideoObservable(String conferenceId, String userId) {
        return getService().stopVideo(conferenceId, userId);
    }

    @Override
    public Call<StartScreenSharingResponse> getStartScreenShareObservable(String conferenceId, String userId) {
        return getService().startScreenShare(conferenceId, userId);
    }

    @Override
    public Call<StopScreenSharingResponse> getStopScreenShareObservable(String conferenceId, String userId) {
        return getService().stopScreenShare(conferenceId, userId);
    }

    /**
     * Forwards the peer id and the session description for that peer; the candidates call below
     * takes the same conference and peer pair.
     */
    @Override
    public Call<ResponseBody> answerConference(String conferenceId, String peer, SdpDescription description) {
        return getService().answer(conferenceId, peer, description);
    }

    @Override
    public Call<ResponseBody> candidates(String conferenceId, String peer, CandidatesPush candidates) {
        return getService().candidates(conferenceId, peer, candidates);
    }
}
