/*
 * Declares the conference API the SDK offers to applications. Lifecycle and server actions such as
 * create, join, leave, invite, subscribe and replay return a Promise that settles later. Media
 * controls and state reads such as mute, toggleVideo, attachMediaStream and getConferenceUsers
 * answer at once.
 */
package calvofen.com.sdk.core.services;

import com.calvofen.android.media.MediaStream;

import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

import java.util.List;

import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.GetConferenceHistoryEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import eu.codlab.simplepromise.Promise;

/**
 * The public calls of the conference service.
 */
public interface SdkConferenceService {
    void register();

    void unregister();

    Promise<Boolean> create();

    Promise<Boolean> join(String conferenceAlias);

    Promise<Boolean> joinCalvofenConference(String conferenceId);

    Promise<Boolean> listenConference(String conferenceId);

    Promise<Boolean> demo();

    Promise<Boolean> leave();

    /**
     * Takes a list of user ids and resolves to a list of ConferenceRefreshedEvent. Each entry
     * pairs a user id with that user's conference entry, which may be null.
     */
    Promise<List<ConferenceRefreshedEvent>> invite(List<String> ids);

    /**
     * Resolves to a DeclineConferenceResultEvent, the same event type that
     * PromiseDeclineConferenceResultEventException carries when the decline fails.
     */
    Promise<DeclineConferenceResultEvent> decline(String conferenceId);

    Promise<Boolean> logout();

    Promise<Boolean> replay(String conferenceId, long offset);

    Promise<GetConferenceStatusEvent> getConferenceStatus(String conferenceId);

    Promise<GetConferenceHistoryEvent> conferenceHistory(String conferenceId);

    Promise<ConferenceUsersInvitedEvent> getInvitedUsers();

    Promise<Boolean> sendBroadcastMessage(String message);

    Promise<Boolean> subscribe(String conferenceId);

    Promise<Boolean> unSubscribe();

    Promise<Boolean> subscribeForCall(String conferenceId);

    Promise<Boolean> unSubscribeFromCall(String conferenceId);

    Promise<Boolean> switchCamera();

    void toggleVideo();

    void toggleRecording();

    /**
     * Unlike toggleVideo and toggleRecording, which return nothing, the mute calls report a
     * boolean.
     */
    boolean mute(boolean mute);

    boolean isMuted();

    boolean isUserMuted(String userId);

    boolean muteUser(String userId, boolean shouldMute);

    void setListenerMode(boolean isListener);

    boolean isListenerMode();

    boolean attachMediaStream(MediaStream stream, VideoRenderer.Callbacks render);

    boolean unAttachMediaStream(MediaStream stream, VideoRenderer.Callbacks render);

    boolean setUserPosition(String userId, double angle, double distance);

    String getCurrentConferenceId();

    String getConferenceId();

    String getAliasId();

    int getConferenceRoomSize();

    String currentSpeaker();

    int getSdkPeerVuMeter(String peerId);

    DefaultConferenceUser findUserById(String userId);

    List<DefaultConferenceUser> getConferenceUsers();

    boolean isLive();

    EglBase.Context getEglContext();

    long getTimeout();

    boolean setTimeOut(long timeout);
}
