/*
 * Retrofit declaration of the conference REST endpoints, relative to the client's base URL. Every
 * call except create, demo and logout puts the conference id in the {id} path segment, and
 * per-user and per-peer calls add a second segment. Status and history are GETs and the rest are
 * POSTs; calls whose reply is not decoded return the raw ResponseBody.
 */
package calvofen.com.sdk.core.network;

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
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The conference calls of the REST API.
 */
public interface IConferenceRService {
    /**
     * Only create and demo start a conference without an id; create sends its parameters as the
     * JSON body.
     */
    @POST("v1/conferences")
    Call<ConferenceResponse> create(@Body CreateConferenceParams params);

    /**
     * No body and no parameters; its reply has the same type as create's.
     */
    @POST("v1/conferences/demo")
    Call<ConferenceResponse> demo();

    /**
     * Sends the device description as the body and gets back the ResumeConference model.
     */
    @POST("v1/conferences/{id}/join")
    Call<ResumeConference> join(@Path("id") String conferenceId, @Body DeviceEvent device);

    @POST("v1/conferences/{id}/leave")
    Call<ResponseBody> leave(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/decline")
    Call<ResponseBody> decline(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/invite")
    Call<ResponseBody> invite(@Path("id") String conferenceId, @Body SdkConferenceInvitation invitation);

    @POST("v1/conferences/{id}/replay")
    Call<ReplayConferenceEvent> replay(@Path("id") String conferenceId, @Body SdkConferenceReplayBody body);

    @POST("v1/conferences/{id}/recording/start")
    Call<ResponseBody> startRecording(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/recording/stop")
    Call<ResponseBody> stopRecording(@Path("id") String conferenceId);

    /**
     * A GET with no body; history below is the only other read.
     */
    @GET("v1/conferences/{id}/status")
    Call<GetConferenceStatusEvent> status(@Path("id") String conferenceId);

    @GET("v1/conferences/{id}/history")
    Call<List<HistoryConference>> history(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/subscribe")
    Call<SubscribeConference> subscribe(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/unsubscribe")
    Call<ResponseBody> unSubscribe(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/call/subscribe")
    Call<ResponseBody> subscribeForCall(@Path("id") String conferenceId);

    /**
     * Response<ResponseBody> is the body type that JacksonConverterFactory wraps in
     * Response.success.
     */
    @POST("v1/conferences/{id}/call/unsubscribe")
    Call<Response<ResponseBody>> unSubscribeFromCall(@Path("id") String conferenceId);

    @POST("v1/conferences/{id}/broadcast")
    Call<ResponseBody> broadcast(@Path("id") String conferenceId, @Body BroadcastEvent message);

    /**
     * Retrofit URL-encodes path values, so a userId that contains a slash stays one segment.
     */
    @POST("v1/conferences/{id}/users/{userId}/video/start")
    Call<StartVideoResponse> startVideo(@Path("id") String conferenceId, @Path("userId") String userId);

    @POST("v1/conferences/{id}/users/{userId}/video/stop")
    Call<StopVideoResponse> stopVideo(@Path("id") String conferenceId, @Path("userId") String userId);

    @POST("v1/conferences/{id}/users/{userId}/screenshare/start")
    Call<StartScreenSharingResponse> startScreenShare(@Path("id") String conferenceId, @Path("userId") String userId);

    @POST("v1/conferences/{id}/users/{userId}/screenshare/stop")
    Call<StopScreenSharingResponse> stopScreenShare(@Path("id") String conferenceId, @Path("userId") String userId);

    /**
     * The two ids fill the path segments, and the SDP description is the JSON body.
     */
    @POST("v1/conferences/{id}/peers/{peer}/answer")
    Call<ResponseBody> answer(@Path("id") String conferenceId, @Path("peer") String peer, @Body SdpDescription description);

    /**
     * Same addressing as answer, with the candidates push as the body.
     */
    @POST("v1/conferences/{id}/peers/{peer}/candidates")
    Call<ResponseBody> candidates(@Path("id") String conferenceId, @Path("peer") String peer, @Body CandidatesPush candidates);

    /**
     * The token goes in the query string: logout("abc") posts to v1/logout?token=abc, and Retrofit
     * leaves the parameter out when token is null.
     */
    @POST("v1/logout")
    Call<ResponseBody> logout(@Query("token") String token);
}
