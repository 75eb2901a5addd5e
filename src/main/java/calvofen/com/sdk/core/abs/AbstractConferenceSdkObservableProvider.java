/*
 * Declares the server calls of the conference layer, each returning a Retrofit Call, which runs
 * only once it is executed or enqueued. The Retrofit service T is set after construction through
 * setRetrofitInstantiatedProvider, and implementations reach it with getService to build their
 * Calls. The setter must therefore come before any of them; until then getService returns null.
 * The second type parameter is the reply type of the demo call, chosen by the implementation.
 */
package calvofen.com.sdk.core.abs;

import com.calvofen.android.media.peer.SdpDescription;

import java.util.List;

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
 * The server calls that the conference service makes, on the Retrofit service T.
 */
public abstract class AbstractConferenceSdkObservableProvider<T, DemoEvent> {
    private T service;

    public void setRetrofitInstantiatedProvider(T service) {
        this.service = service;
    }

    protected T getService() {
        return service;
    }

    /**
     * Decoded replies have their own model type; calls typed ResponseBody hand back the raw body.
     */
    public abstract Call<ConferenceResponse> getCreateConferenceObservable(CreateConferenceParams params);

    public abstract Call<DemoEvent> getCreateDemoObservable();

    public abstract Call<ResumeConference> joinConference(String conferenceId, DeviceEvent device);

    public abstract Call<ResponseBody> leaveConference(String conferenceId);

    public abstract Call<ResponseBody> getDeclineObservable(String conferenceId);

    public abstract Call<ResponseBody> getInviteObservable(String conferenceId, SdkConferenceInvitation invitation);

    /**
     * Takes the user's token rather than a conference id.
     */
    public abstract Call<ResponseBody> getLogOutObservable(String token);

    public abstract Call<ReplayConferenceEvent> getReplayObservable(String conferenceId, SdkConferenceReplayBody body);

    public abstract Call<ResponseBody> getStartRecordingObservable(String conferenceId);

    public abstract Call<ResponseBody> getStopRecordingObservable(String conferenceId);

    public abstract Call<GetConferenceStatusEvent> getConferenceStatusObservable(String conferenceId);

    public abstract Call<List<HistoryConference>> getConferenceHistoryObservable(String conferenceId);

    public abstract Call<SubscribeConference> getSubscribeObservable(String conferenceId);

    public abstract Call<ResponseBody> getUnSubscribeObservable(String conferenceId);

    public abstract Call<ResponseBody> getSubscribeForCallObservable(String conferenceId);

    /**
     * The one call with a Response-typed reply, which JacksonConverterFactory converts by wrapping
     * the body in Response.success.
     */
    public abstract Call<Response<ResponseBody>> getUnSubscribeFromCallObservable(String conferenceId);

    public abstract Call<ResponseBody> broadcastMessage(String conferenceId, BroadcastEvent message);

    /**
     * Per-user calls take the conference id and the id of the user whose video or screen share is
     * started or stopped.
     */
    public abstract Call<StartVideoResponse> getStartVideoObservable(String conferenceId, String userId);

    public abstract Call<StopVideoResponse> getStopVideoObservable(String conferenceId, String userId);

    public abstract Call<StartScreenSharingResponse> getStartScreenShareObservable(String conferenceId, String userId);

    public abstract Call<StopScreenSharingResponse> getStopScreenShareObservable(String conferenceId, String userId);

    /**
     * Sends the SDP description for one peer of the conference, named by its id string.
     */
    public abstract Call<ResponseBody> answerConference(String conferenceId, String peer, SdpDescription description);

    /**
     * Sends the candidates push for one peer, addressed the same way as answerConference.
     */
    public abstract Call<ResponseBody> candidates(String conferenceId, String peer, CandidatesPush candidates);
}
