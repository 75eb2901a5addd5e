/*
 * Runs one conference at a time on the client. It is an abstract service that turns join, invite,
 * video, screen share, recording and leave calls into HTTP requests built by the observable
 * provider, and drives a MediaSDK instance for the peer connections. Each outcome is reported both
 * as a Promise result and as an EventBus post. The current conference is named by mConferenceId,
 * and its model is looked up per id in a ConferenceInformationHolder, so most getters return null
 * once that id is cleared. Media exists only between initMedia, run when joining, and closeMedia,
 * run on leave, on a join failure or at conference end. Server pushes arrive in the subscriber
 * methods, which update users, streams and the invite timeout, while subclasses supply the
 * concrete conference, user and info objects and the hooks around user changes.
 */
package calvofen.com.sdk.core.abs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.MediaSDK;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.audio.AudioRoute;
import com.calvofen.android.media.peer.PendingPeerCallback;
import com.calvofen.android.media.peer.SdpDescription;
import com.calvofen.android.media.peer.SdpMessage;
import com.calvofen.android.media.video.Camera2Enumerator;
import com.calvofen.kernel.R;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import calvofen.com.sdk.audio.MessagingEnvironment;
import calvofen.com.sdk.core.AbstractCalvofenService;
import calvofen.com.sdk.core.ConferenceSimpleState;
import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.abs.information.ConferenceInformation;
import calvofen.com.sdk.core.abs.information.ConferenceInformationHolder;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.AudioService;
import calvofen.com.sdk.core.services.SdkConferenceService;
import calvofen.com.sdk.core.services.TimeoutRunnable;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;
import calvofen.com.sdk.events.error.CameraSwitchErrorEvent;
import calvofen.com.sdk.events.error.ConferenceCreatedError;
import calvofen.com.sdk.events.error.ConferenceJoinedError;
import calvofen.com.sdk.events.error.ConferenceLeftError;
import calvofen.com.sdk.events.error.GetConferenceHistoryErrorEvent;
import calvofen.com.sdk.events.error.GetConferenceStatusErrorEvent;
import calvofen.com.sdk.events.error.HttpException;
import calvofen.com.sdk.events.error.ParticipantAddedErrorEvent;
import calvofen.com.sdk.events.error.PermissionRefusedEvent;
import calvofen.com.sdk.events.error.ReplayConferenceErrorEvent;
import calvofen.com.sdk.events.error.SdkLogoutErrorEvent;
import calvofen.com.sdk.events.error.SubscribeConferenceErrorEvent;
import calvofen.com.sdk.events.error.SubscribeForCallConferenceErrorEvent;
import calvofen.com.sdk.events.error.UnsubscribeFromCallConferenceErrorEvent;
import calvofen.com.sdk.events.promises.InConferenceException;
import calvofen.com.sdk.events.promises.NotInConferenceException;
import calvofen.com.sdk.events.promises.PromiseConferenceJoinedErrorException;
import calvofen.com.sdk.events.promises.PromiseDeclineConferenceResultEventException;
import calvofen.com.sdk.events.promises.PromiseGetConferenceStatusErrorEventException;
import calvofen.com.sdk.events.promises.PromiseParticipantAddedErrorEventException;
import calvofen.com.sdk.events.promises.PromisePermissionRefusedEventException;
import calvofen.com.sdk.events.success.AddConferenceParticipantResultEvent;
import calvofen.com.sdk.events.success.CameraSwitchSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceCreationSuccess;
import calvofen.com.sdk.events.success.ConferenceDestroyedPushEvent;
import calvofen.com.sdk.events.success.ConferenceEndedEvent;
import calvofen.com.sdk.events.success.ConferenceJoinedSuccessEvent;
import calvofen.com.sdk.events.success.ConferenceLeftSuccessEvent;
import calvofen.com.sdk.events.success.ConferencePreJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceRefreshedEvent;
import calvofen.com.sdk.events.success.ConferenceStatsEvent;
import calvofen.com.sdk.events.success.ConferenceUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUserAddedEvent;
import calvofen.com.sdk.events.success.ConferenceUserCallDeclinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserJoinedEvent;
import calvofen.com.sdk.events.success.ConferenceUserLeftEvent;
import calvofen.com.sdk.events.success.ConferenceUserQualityUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUserUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUsersInvitedEvent;
import calvofen.com.sdk.events.success.DeclineConferenceResultEvent;
import calvofen.com.sdk.events.success.GetConferenceHistoryEvent;
import calvofen.com.sdk.events.success.GetConferenceStatusEvent;
import calvofen.com.sdk.events.success.IncomingCallEvent;
import calvofen.com.sdk.events.success.InvitationReceived;
import calvofen.com.sdk.events.success.OfferCreatedEvent;
import calvofen.com.sdk.events.success.OwnConferenceStartedEvent;
import calvofen.com.sdk.events.success.ParticipantAddedEvent;
import calvofen.com.sdk.events.success.ParticipantUpdatedEvent;
import calvofen.com.sdk.events.success.QualityIndicators;
import calvofen.com.sdk.events.success.QualityUpdatedEvent;
import calvofen.com.sdk.events.success.RecordingStatusUpdate;
import calvofen.com.sdk.events.success.RenegociationEndedEvent;
import calvofen.com.sdk.events.success.RenegociationUpdate;
import calvofen.com.sdk.events.success.ReplayConferenceEvent;
import calvofen.com.sdk.events.success.ResumeConference;
import calvofen.com.sdk.events.success.ScreenStreamAddedEvent;
import calvofen.com.sdk.events.success.ScreenStreamRemovedEvent;
import calvofen.com.sdk.events.success.SdkLogoutSuccessEvent;
import calvofen.com.sdk.events.success.SendBroadcastResultEvent;
import calvofen.com.sdk.events.success.StartRecordingResultEvent;
import calvofen.com.sdk.events.success.StartScreenShareAnswerEvent;
import calvofen.com.sdk.events.success.StartVideoAnswerEvent;
import calvofen.com.sdk.events.success.StopRecordingResultEvent;
import calvofen.com.sdk.events.success.StopScreenShareAnswerEvent;
import calvofen.com.sdk.events.success.StopVideoAnswerEvent;
import calvofen.com.sdk.events.success.SubscribeConferenceEvent;
import calvofen.com.sdk.events.success.SubscribeForCallConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeConferenceAnswerEvent;
import calvofen.com.sdk.events.success.UnSubscribeFromConferenceAnswerEvent;
import calvofen.com.sdk.factories.CalvofenIntentFactory;
import calvofen.com.sdk.json.BroadcastEvent;
import calvofen.com.sdk.json.ConferenceStats;
import calvofen.com.sdk.json.ConferenceUserAdded;
import calvofen.com.sdk.json.CreateConferenceParams;
import calvofen.com.sdk.json.DeviceEvent;
import calvofen.com.sdk.json.InvitationReceivedEvent;
import calvofen.com.sdk.json.OfferCreated;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;
import calvofen.com.sdk.json.SdkConferenceInvitation;
import calvofen.com.sdk.json.SdkConferenceReplayBody;
import calvofen.com.sdk.json.StartScreenSharingResponse;
import calvofen.com.sdk.json.StartVideoResponse;
import calvofen.com.sdk.json.StopScreenSharingResponse;
import calvofen.com.sdk.json.StopVideoResponse;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.CandidatesPush;
import calvofen.com.sdk.models.ConferenceQuality;
import calvofen.com.sdk.models.ConferenceResponse;
import calvofen.com.sdk.models.ConferenceType;
import calvofen.com.sdk.models.ConferenceUserStatus;
import calvofen.com.sdk.models.HistoryConference;
import calvofen.com.sdk.models.NormalConferenceResponse;
import calvofen.com.sdk.models.OfferCandidate;
import calvofen.com.sdk.models.OfferDescription;
import calvofen.com.sdk.models.RecordingStatus;
import calvofen.com.sdk.models.SubscribeConference;
import calvofen.com.sdk.models.abs.Conference;
import calvofen.com.sdk.models.abs.ConferenceUser;
import calvofen.com.sdk.models.impl.DefaultConference;
import calvofen.com.sdk.models.impl.DefaultConferenceUser;
import calvofen.com.sdk.models.impl.DefaultParticipant;
import calvofen.com.sdk.networking.DeviceType;
import calvofen.com.sdk.utils.ConferenceListener;
import calvofen.com.sdk.utils.Twig;
import calvofen.com.sdk.utils.Validate;

/**
 * Abstract class that gives the base to extend an implementation
 */
@SuppressWarnings("unchecked")
public abstract class AbstractConferenceSdkService<T, COP extends AbstractConferenceSdkObservableProvider<T, DemoEvent>, DemoEvent> extends AbstractCalvofenService<T> implements SdkConferenceService, ConferenceListener {
    /**
     * Tag for the android Log calls; the media-related lines log under a separate fixed tag
     * instead, so both tags are needed to follow an offer from start to finish.
     */
    private final static String TAG = AbstractConferenceSdkService.class.getSimpleName();

    private final MessagingEnvironment mEnvironment;

    //region properties
    //sdk_helper
    private Twig mTwig;
    /**
     * Set in the constructor to the same SDK instance as mSDK, seen through its ConferenceListener
     * side; getConferenceListener hands it to subclasses.
     */
    private ConferenceListener mListener;
    /**
     * Gives access to the audio service, the screen share service and closeSocket; returned by the
     * SDK getter near the end of the class.
     */
    private CalvofenSdkTemplate mSDK;

    /**
     * The default EventBus. Every result, error and re-dispatched push from this class is posted
     * on it, and the subscriber methods below receive their pushes from it once register has run.
     */
    private EventBus mEventBus;

    /**
     * Builds each Call that this class enqueues, from the conference id, user id and request
     * bodies passed to it; the constructor gives it the service from getService before any request
     * can be made.
     */
    private AbstractConferenceSdkObservableProvider mConferenceObservableProvider;
    /**
     * Non-null only between initMedia and closeMedia. Most media-related methods check it first
     * and fall back to false, 0, null or a rejected promise when it is null.
     */
    private MediaSDK media;
    /**
     * Set by listenConference and replay just before their join, so that the DeviceEvent sent with
     * the join request carries it; closeMedia resets it to false.
     */
    private boolean isListenerMode = false;
    /**
     * Local state flags. isVideoOn turns true only when the start request succeeds,
     * isScreenshareOn turns true before its request is even sent, and isRecording changes only
     * through RecordingStatusUpdate pushes.
     */
    private boolean isVideoOn = false, isScreenshareOn = false, isRecording = false;
    /**
     * Guards the full join against a second join while one is active. It is set true before the
     * join request is sent, and set false by closeMedia and by join failures.
     */
    private boolean mInConference = false;

    /**
     * Sent as the stats flag of the create request built in join; it stays false until
     * setStatEnabled changes it.
     */
    private boolean mEnableStats;
    //endregion

    private long mTimeOutTimer = -1;
    /**
     * Latest regular stream per peer id. The stream listener writes it, onUserLeft removes a
     * user's entry, and the user events look up a user's stream here by user id.
     */
    private HashMap<String, MediaStream> mapOfStreams = new HashMap<>();
    /**
     * Same as mapOfStreams but for screen share streams; a stream whose isScreenShare is true is
     * stored here instead of in the regular map.
     */
    private HashMap<String, MediaStream> mapOfScreenShareStreams = new HashMap<>();
    /**
     * Camera name passed to media.startVideo. It starts as the front-facing device's name and only
     * changes through setDefaultCamera.
     */
    private String mDefaultCamera;
    /**
     * Read only when initMedia creates the media, to choose speaker mode; changing it later does
     * not affect media that is already running.
     */
    private boolean isDefaultOnSpeaker;

    /**
     * Id of the current conference and the key for its ConferenceInformation. It is null outside a
     * conference, cleared by closeMedia, and set again by join, replay, offers and own-conference
     * pushes.
     */
    private String mConferenceId = null;

    /**
     * Per-conference state keyed by conference id; getConferenceInformation asks it for the entry
     * of one id, so each conference id has its own model, user cache and invitation list.
     */
    private ConferenceInformationHolder mConferenceInformationHolder = new ConferenceInformationHolder();

    /**
     * Application context, used for permission checks, for the null check in initMedia and for
     * building and starting the incoming call activity.
     */
    protected Context mContext;

    //region constructor
    public AbstractConferenceSdkService(CalvofenSdkTemplate instance, COP conference_observable_provider, long timeout, @NonNull ServiceProviderHolder<T> holder) {
        super(instance, holder);

        mEnableStats = false;
        // Resolves the front camera's name once at construction; video later starts on that camera
        // unless setDefaultCamera replaced it.
        mDefaultCamera = new Camera2Enumerator(instance.getApplicationContext()).getNameOfFrontFacingDevice();

        mConferenceObservableProvider = conference_observable_provider;
        // Passes getService() to the provider here, before any request can be built from this
        // object.
        mConferenceObservableProvider.setRetrofitInstantiatedProvider(getService());

        // One SDK instance serves as listener and SDK template, and is also the source of the
        // logger and the context read below.
        mListener = instance;
        mSDK = instance;

        // The value -1 disables the invite timeout; any other value is the delay that
        // sendTimeoutCallbacks uses when it schedules a timer.
        mTimeOutTimer = timeout;

        mTwig = instance.getTwig();
        mEventBus = EventBus.getDefault();

        mContext = instance.getApplicationContext();

        //use the built-in speaker by default
        setDefaultBuiltInSpeaker(true);

        mEnvironment = new MessagingEnvironment.Builder(mContext)
                .setServerHost(R.string.session_manager_url)
                .setServerPort(R.string.connectionManagerPort)
                .setStunHost(R.string.stunHost)
                .setStunPort(R.string.stunPort)
                .build();

        // Registration comes last, after every field above is assigned, so no subscriber method
        // below can run before the object is fully set up.
        register();
    }
    //endregion

    @Deprecated
    public boolean muteConference(boolean mute) {
        // Kept for older callers; it has the same result as mute.
        return mute(mute);
    }

    @Override
    public boolean mute(boolean mute) {
        // With no media nothing changes and true is still returned, so a true result means only
        // that no permission was refused.
        if (null != media) {
            // Unmuting is tried only when the media really is muted; mute(false) on media that is
            // not muted does nothing.
            if (!mute && media.isMuted()) {
                // Without microphone permission the unmute is refused: a MICROPHONE
                // PermissionRefusedEvent is posted, false is returned and the media stays muted.
                if (!Validate.hasMicrophonePermissions(context)) {
                    getTwig().i("No permission for mic... please check it");
                    getEventBus().post(new PermissionRefusedEvent(PermissionRefusedEvent.Permission.MICROPHONE));
                    return false;
                }
                getTwig().i("Conference unmuted");
                getAudioService().setInVoiceCallSoundType();
                media.unMute();
            } else if (mute) {
                getTwig().i("Conference muted");
                getAudioService().setInVoiceCallSoundType();
                media.mute();
            }
        }
        return true;
    }


    @Override
    public boolean isMuted() {
        // False when there is no media, so a closed conference reads as not muted.
        return media != null && media.isMuted();
    }

    @Override
    public boolean isUserMuted(String userId) {
        // Reads the mute flag that muteUser stored on the user model, not the media's own state;
        // an unknown id gives false.
        DefaultConferenceUser user = findUserById(userId);
        return user != null && user.isMuted();
    }

    /**
     * Toggles the local mute state of the media, the given value is not used
     *
     * @param isListener
     */
    @Override
    public void setListenerMode(boolean isListener) {
        if (null != media) {
            if (media.isMuted()) {
                media.unMute();
            } else {
                media.mute();
            }
            getAudioService().setInVoiceCallSoundType();
        }
    }

    @Override
    public boolean attachMediaStream(MediaStream stream, VideoRenderer.Callbacks render) {
        // The renderer is attached only while media exists, and the result tells the caller
        // whether that was the case; with no media nothing is attached and false comes back.
        if (media != null) {
            media.attachMediaStream(render, stream);
        }
        return null != media;
    }

    @Override
    public boolean unAttachMediaStream(MediaStream stream, VideoRenderer.Callbacks render) {
        // Mirrors attachMediaStream: detaches only while media exists and returns whether it did.
        if (media != null) {
            media.unattachMediaStream(render, stream);
        }
        return null != media;
    }

    @Override
    public void register() {
        registerEventBus();
    }

    @Override
    public void unregister() {
        unRegisterEventBus();
    }

    public void setDefaultCamera(String cameraName) {
        // Only stored: it takes effect at the next startVideo, and a camera that is already
        // capturing is not changed by this call.
        mDefaultCamera = cameraName;
    }

    @Override
    public void toggleVideo() {
        // The branch follows isVideoOn, which turns true only after the start request succeeds.
        // The result is only logged and errors are printed, so callers of toggleVideo learn
        // nothing of the outcome.
        Promise<Boolean> promise = isVideoOn() ? stopVideo() : startVideo();

        promise
                .then(new PromiseExec<Boolean, Object>() {
                    @Override
                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                        Log.d(TAG, "onSuccess: toggleVideo " + result);
                    }
                })
                .error(new ErrorPromise() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    public void toggleScreenShare() {
        // Stopping goes through stopScreenShare, but starting only sends the start request to the
        // screen share service; startScreenShare itself needs the capture intent and sizes and is
        // not called from here.
        if (isScreenShareOn()) {
            stopScreenShare()
                    .then(new PromiseExec<Boolean, Object>() {
                        @Override
                        public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                            Log.d(TAG, "onSuccess: toggleScreenShare " + result);
                        }
                    })
                    .error(new ErrorPromise() {
                        @Override
                        public void onError(@NonNull Throwable error) {
                            Log.d(TAG, "onError: toggleScreenShare");
                            error.printStackTrace();
                        }
                    });
        } else {
            getCalvofenSDK().getScreenShareService().sendRequestStartScreenShare();
        }
    }

    @Override
    public String getCurrentConferenceId() {
        // Returns the same value as getConferenceId, but calls Validate.runningOnUiThread first;
        // getConferenceId skips that call.
        Validate.runningOnUiThread();
        return mConferenceId;
    }

    @Override
    public int getConferenceRoomSize() {
        // Expects a current conference id: without one getCurrentConferenceInformation returns
        // null and there is no conference to read the room size from.
        Conference conference = getCurrentConferenceInformation().getConference();
        return conference.getConferenceRoomSize();
    }

    /**
     * Get Current speaker's id or null
     *
     * @return the speaker's id or null
     */
    @Override
    public String currentSpeaker() {
        Conference conference = getConference();

        if (null != media && null != conference && null != conference.getConferenceUsers()) {
            //get the one with the biggest vuMeter value only
            String currentSpeaker = null;
            int peer_value;

            // Picks the loudest peer by vuMeter. The first user with an id becomes the candidate
            // whatever its level; a later user replaces it only when its level is above 100 and
            // above the candidate's level, which is read again each time. Example: A=50, B=150,
            // C=120 gives A, then B (150>100 and 50<150), and C stays out (120<150), so B is
            // returned.
            for (DefaultConferenceUser user : conference.getConferenceUsers()) {
                if (user.getUserId() != null) {
                    peer_value = media.getPeerVuMeter(user.getUserId());

                    //no current speaker set, when the new one is detected with a higher value
                    // the current speaker is updated
                    if (currentSpeaker == null) {
                        currentSpeaker = user.getUserId();
                    } else if (peer_value > 100 && media.getPeerVuMeter(currentSpeaker) < peer_value) {
                        currentSpeaker = user.getUserId();
                    }
                }
            }

            return currentSpeaker;
        } else {
            // Without media or a user list the local user's own id is returned, not null.
            return CalvofenPreferences.id();
        }
    }

    @NonNull
    private String currentUserOrEmpty() {
        // An unset own id becomes the empty string, so comparisons against it match only a user
        // whose id is itself empty.
        String currentUserId = CalvofenPreferences.id();
        return null != currentUserId ? currentUserId : "";
    }

    @Override
    public int getSdkPeerVuMeter(String peerId) {
        Validate.runningOnUiThread();
        // Returns 0 while media is closed, the same fallback as getPeerVuMeter below.
        return media != null ? media.getPeerVuMeter(peerId) : 0;
    }

    @Override
    public DefaultConferenceUser findUserById(final String userId) {
        Log.d(TAG, "findUserById: looking for USER " + userId);

        // Null ids are passed to Validate.notNull before any lookup takes place.
        Validate.notNull(userId, "user id");

        Conference conference = getConference();
        if (conference != null && null != conference.getConferenceUsers()) {
            // Iterables.find with a null default returns the first user whose id equals userId
            // ignoring case, or null when none does; if two ids differ only in case, the earlier
            // one in the list wins.
            return Iterables.find(conference.getConferenceUsers(), new Predicate<DefaultConferenceUser>() {
                @Override
                public boolean apply(DefaultConferenceUser input) {
                    return userId.equalsIgnoreCase(input.getUserId());
                }
            }, null);
        }

        return null;
    }

    @Override
    public String getAliasId() {
        // Alias of the current conference, or null when no conference model is found for the
        // current id.
        DefaultConference conference = getConference();

        return null != conference ? conference.getConferenceAlias() : null;
    }

    @Override
    public String getConferenceId() {
        return mConferenceId;
    }

    @Deprecated
    public List<AudioRoute> getAvailableRoutes() {
        // Kept for older callers; the audio service answers directly.
        return getAudioService().getAvailableRoutes();
    }

    @Deprecated
    public AudioRoute currentRoute() {
        return getAudioService().currentRoute();
    }

    @Override
    @Nullable
    public EglBase.Context getEglContext() {
        // Taken from the media's EglBase; null while media is closed.
        if (null != media) {
            return media.getEglBase().getEglBaseContext();
        }

        return null;
    }

    @Override
    public long getTimeout() {
        return mTimeOutTimer;
    }

    @Override
    public void toggleRecording() {
        // The branch follows isRecording, which only RecordingStatusUpdate pushes change, so it
        // reflects the server's last reported status rather than the last request sent from here.
        Promise<Boolean> promise = isRecording ? stopRecording() : startRecording();

        promise
                .then(new PromiseExec<Boolean, Object>() {
                    @Override
                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                        Log.d(TAG, "onSuccess: toggle done " + result);
                    }
                })
                .error(new ErrorPromise() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    @Override
    public boolean muteUser(@NonNull String userId, boolean shouldMute) {
        Validate.runningOnUiThread();

        DefaultConferenceUser user = findUserById(userId);
        // An unknown id changes nothing and returns false.
        if (user != null) {
            getTwig().i("Setting mute property for conference participant with id " + userId + " to " + shouldMute);
            // The mute flag change is wrapped in the subclass's start and commit hooks for user
            // changes.
            startTransactionConferenceUser();
            user.setMuted(shouldMute);
            // A gain of 0.0 silences the peer's audio locally and 1.0 restores it. The media is
            // used here without a null check, so this call expects live media.
            media.changePeerGain(userId, shouldMute ? 0.0f : 1.0f);
            commitTransactionConferenceUser();
        }
        return user != null;
    }
    //endregion

    public boolean isVideoOn() {
        return isVideoOn;
    }

    public boolean isScreenShareOn() {
        return isScreenshareOn;
    }

    @Deprecated
    public boolean setAudioRoute(AudioRoute route) {
        return getAudioService().setAudioRoute(route);
    }

    public boolean setDefaultBuiltInSpeaker(boolean default_state) {
        // Only stored; initMedia reads it when it next creates the media, and it always returns
        // true.
        isDefaultOnSpeaker = default_state;
        return true;
    }

    /**
     * Set the delay after which the participant leaves a call nobody joined.
     *
     * @param timeout the new timeout (-1 to disable the timeout)
     */
    @Override
    public boolean setTimeOut(long timeout) {
        getTwig().i("Timeout set to " + timeout);

        // Affects only timers scheduled after this call, which invite does; a timer already
        // running keeps the delay it was given.
        mTimeOutTimer = timeout;
        return true;
    }


    @Override
    public boolean setUserPosition(String userId, double angle, double distance) {
        if (null != media) {
            // Places the peer's audio at the given angle and distance; handleAnswer calls this
            // with angle 0 and distance 0.5 for each peer it answers. It returns false when there
            // is no media.
            media.changePeerPosition(userId, angle, distance);
        }
        return null != media;
    }

    /**
     * This method returns if this conference is a normal or replay conference
     *
     * @return the state of the conference
     */

    @NonNull
    public ConferenceSimpleState getConferenceType() {
        ConferenceInformation information = getCurrentConferenceInformation();

        // Returns NONE whenever there is no current id, even if an information entry still exists
        // under an old id.
        if (null == information || null == mConferenceId) {
            return ConferenceSimpleState.NONE;
        }

        return information.getConferenceType();
    }

    @Nullable
    public DefaultConference getConference() {
        // Null when there is no current conference id.
        ConferenceInformation information = getCurrentConferenceInformation();
        if (null == information) {
            return null;
        }

        return information.getConference();
    }

    /**
     * getOrSetConference returns the current conference
     *
     * @param conferenceId the id of the conference
     * @return the current conference
     */
    @NonNull
    private DefaultConference getOrSetConference(@NonNull String conferenceId) {
        // The entry comes from the current conference id, whatever conferenceId is passed in.
        ConferenceInformation information = getCurrentConferenceInformation();

        return information.getConference();
    }

    /**
     * This method returns true if the current user is in a conference.
     *
     * @return True if the current user is in a conference, false otherwise
     */
    public boolean isInConference() {
        return mInConference;
    }

    /**
     * Only flips the flag; the conference id and the media are handled by the callers.
     */
    protected void setIsInConference(boolean status) {
        mInConference = status;
    }

    public int getPeerVuMeter(String peerId) {
        Validate.runningOnUiThread();

        if (null != media) {
            return media.getPeerVuMeter(peerId);
        } else {
            return 0;
        }
    }

    /**
     * This method returns the list of user profiles which are part of the conference
     *
     * @return return a list of ConferenceUser
     */
    @Override
    @Nullable
    public List<DefaultConferenceUser> getConferenceUsers() {
        DefaultConference conference = getConference();

        if (null == conference) {
            return null;
        }

        return conference.getConferenceUsers();
    }

    @NonNull
    public List<DefaultConferenceUser> getLastInvitationUsers() {
        // An empty new list when there is no current conference; otherwise the users stored during
        // invitation handling, including the inviter added in onEvent(InvitationReceivedEvent).
        ConferenceInformation information = getCurrentConferenceInformation();

        if (null == information) {
            return new ArrayList<>();
        }

        return information.getLastInvitationReceived();
    }

    @Override
    public boolean isLive() {
        // Live as soon as getConference finds a model for the current id; media does not need to
        // be running.
        return null != getConference();
    }

    @Override
    public boolean isListenerMode() {
        return isListenerMode;
    }

    @Nullable
    public ConferenceUser getUser(final String userId) {
        Conference conference = getConference();

        if (null != conference && null != conference.getConferenceUsers()) {
            // Unlike findUserById this match is case-sensitive, so "ABC" does not find a user
            // stored as "abc".
            return Iterables.find(conference.getConferenceUsers(),
                    new Predicate<ConferenceUser>() {
                        @Override
                        public boolean apply(ConferenceUser input) {
                            return userId.equals(input.getUserId());
                        }
                    }, null);
        } else return null;
    }
    //endregion

    //region streams
    @Deprecated
    @NonNull
    public HashMap<String, MediaStream> getMapOfStreams() {
        // Returns the map field itself, which the stream listener and onUserLeft keep changing
        // after the caller receives it.
        return mapOfStreams;
    }

    @Deprecated
    @NonNull
    public HashMap<String, MediaStream> getMapOfScreenShareStreams() {
        return mapOfScreenShareStreams;
    }
    //endregion

    public AbstractConferenceSdkService<T, COP, DemoEvent> cancelTimeout() {
        // Cancels any pending invite timeout and returns this for chaining.
        removeTimeoutCallbacks();
        return this;
    }

    /**
     * Called by demo with the server's reply. The subclass sets up and joins the demo conference,
     * and the promise it returns decides whether demo resolves or rejects.
     */
    protected abstract Promise<Boolean> onCreateDemoSuccess(DemoEvent object);

    @Override
    public Promise<Boolean> listenConference(@NonNull final String conferenceId) {
        // Listener mode is set before the join so that the DeviceEvent in the join request carries
        // it.
        isListenerMode = true;
        getTwig().i("Listener mode set to true");

        //create canonical here
        createOrSetConferenceWithParams(conferenceId, null);

        return joinCalvofenConference(conferenceId);
    }

    @Override
    public Promise<DeclineConferenceResultEvent> decline(final String conferenceId) {
        return new Promise<>(new PromiseSolver<DeclineConferenceResultEvent>() {
            @Override
            public void onCall(@NonNull final Solver<DeclineConferenceResultEvent> solver) {
                //declines a conference invitation
                Call<ResponseBody> call = mConferenceObservableProvider.getDeclineObservable(conferenceId);
                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        getTwig().i("Conference declined with id: " + conferenceId);
                        // Success means a 200 code; any other 2xx code still resolves, but with a
                        // false flag in the event.
                        DeclineConferenceResultEvent event = new DeclineConferenceResultEvent(response.code() == 200);
                        mEventBus.post(event);
                        solver.resolve(event);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t, @Nullable Response<ResponseBody> response) {
                        getTwig().e(t);
                        // A failure posts an event built from handleError and rejects with that
                        // same event wrapped in the exception.
                        DeclineConferenceResultEvent event = new DeclineConferenceResultEvent(handleError(t), false);
                        mEventBus.post(event);
                        solver.reject(new PromiseDeclineConferenceResultEventException(event));
                    }
                });
            }
        });
    }

    //region screen share
    public void sendRequestStartScreenShare() {
        getCalvofenSDK().getScreenShareService().sendRequestStartScreenShare();
    }

    public void onUserCanceledScreenShare() {
        // The conference may have ended while the capture permission was asked.
        if (null != media) {
            // Stopping capture only when media still exists avoids touching a media that
            // closeMedia already released.
            media.stopScreenCapturer();
        }
        isScreenshareOn = false;
    }

    /**
     * Start screen sharing
     *
     * @param intent the mediaprojection intent
     * @return true if there is no error
     */
    public Promise<Boolean> startScreenShare(final Intent intent, final int width, final int height) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    // A second call while already sharing resolves true at once, with no new
                    // capture and no request.
                    if (isScreenShareOn()) {
                        solver.resolve(true);
                        return;
                    }

                    if (null == media) {
                        Log.d(TAG, "startScreenShare: media is null");
                        throw new MediaEngineException("Media is null, invalid state");
                    }

                    // The flag is set before capture and the request, so a repeated call in the
                    // meantime returns early; onFailure sets it back to false.
                    isScreenshareOn = true;
                    media.startScreenCapturer(intent, width, height);

                    // Sent for the current conference and own user id; the answer carries a
                    // description and candidates, which createVideoAnswer turns into a local
                    // answer for the renegotiated connection.
                    Call<StartScreenSharingResponse> startScreenShare = mConferenceObservableProvider.getStartScreenShareObservable(mConferenceId, CalvofenPreferences.id());
                    enqueue(startScreenShare, new HttpCallback<StartScreenSharingResponse>() {
                        @Override
                        public void onSuccess(@NonNull StartScreenSharingResponse object, @NonNull Response<StartScreenSharingResponse> response) {
                            isScreenshareOn = true;

                            StartScreenShareAnswerEvent event = new StartScreenShareAnswerEvent(true);
                            mEventBus.post(event);

                            // Errors while answering are printed but the promise still resolves
                            // true, so sharing counts as started once the server accepted the
                            // request.
                            createVideoAnswer(object.getUserId(), object.getDescription(), object.getCandidates())
                                    .then(new PromiseExec<Boolean, Object>() {
                                        @Override
                                        public void onCall(@Nullable Boolean aBoolean, @NonNull Solver<Object> internal_solver) {
                                            Log.d(TAG, "onCall: createVideoAnswer := having result " + aBoolean);
                                            solver.resolve(true);
                                        }
                                    })
                                    .error(new ErrorPromise() {
                                        @Override
                                        public void onError(Throwable error) {
                                            error.printStackTrace();
                                            solver.resolve(true);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<StartScreenSharingResponse> response) {
                            mTwig.e(e);
                            isScreenshareOn = false;

                            StartScreenShareAnswerEvent event = new StartScreenShareAnswerEvent(false);
                            mEventBus.post(event);
                            solver.reject(e);
                        }
                    });
                } catch (MediaEngineException e) {
                    e.printStackTrace();
                    solver.reject(e);
                }
            }
        });
    }


    /**
     * Stop screen share
     *
     * @return an void promise rejected if not in conference or the media is null
     */
    public Promise<Boolean> stopScreenShare() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    // Read before the checks so the request below goes to the conference that was
                    // current when the call was made.
                    String conferenceId = getCurrentConferenceId();

                    // Outside a conference the local capture is still stopped before the promise
                    // rejects with NotInConferenceException.
                    if (!isInConference()) {
                        Log.d(TAG, "stopScreenShare: not in conf");
                        if (null != media) {
                            media.stopScreenCapturer();
                        }
                        throw new NotInConferenceException();
                    }
                    if (null == media) {
                        Log.d(TAG, "stopScreenShare: media is null");
                        throw new MediaEngineException("media is null");
                    }

                    // Capture stops at once; the request only informs the server and brings back a
                    // new description to answer.
                    media.stopScreenCapturer();

                    Call<StopScreenSharingResponse> stopScreenShare = mConferenceObservableProvider.getStopScreenShareObservable(conferenceId, CalvofenPreferences.id());
                    enqueue(stopScreenShare, new HttpCallback<StopScreenSharingResponse>() {
                        @Override
                        public void onSuccess(@NonNull StopScreenSharingResponse object, @NonNull Response<StopScreenSharingResponse> response) {
                            media.stopScreenCapturer();
                            isScreenshareOn = false;

                            StopScreenShareAnswerEvent event = new StopScreenShareAnswerEvent(true);
                            mEventBus.post(event);

                            createVideoAnswer(object.getUserId(), object.getDescription(), object.getCandidates())
                                    .then(new PromiseExec<Boolean, Object>() {
                                        @Override
                                        public void onCall(@Nullable Boolean aBoolean, @NonNull Solver<Object> internal_solver) {
                                            solver.resolve(true);
                                        }
                                    })
                                    .error(new ErrorPromise() {
                                        @Override
                                        public void onError(Throwable error) {
                                            error.printStackTrace();
                                            solver.resolve(true);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<StopScreenSharingResponse> response) {
                            getTwig().e(e);
                            // The flag is cleared even when the request fails, since the capture
                            // was already stopped locally above.
                            isScreenshareOn = false;

                            StopScreenShareAnswerEvent event = new StopScreenShareAnswerEvent(false);
                            mEventBus.post(event);
                            solver.reject(e);
                        }
                    });
                } catch (MediaEngineException exception) {
                    solver.reject(exception);
                } catch (NotInConferenceException exception) {
                    solver.reject(exception);
                } catch (Exception exception) {
                    solver.reject(exception);
                }
            }
        });
    }
    //endregion

    //region video
    /**
     * Start video and answer the returned offer
     */
    public Promise<Boolean> startVideo() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    // The camera permission is checked first, so a refused permission posts a
                    // CAMERA PermissionRefusedEvent even when media is missing.
                    if (!Validate.hasCameraPermissions(mContext)) {
                        PermissionRefusedEvent event = new PermissionRefusedEvent(PermissionRefusedEvent.Permission.CAMERA);
                        mEventBus.post(event);
                        throw new PromisePermissionRefusedEventException(event);
                    }
                    if (null == media) {
                        Log.d(TAG, "startVideo: media is null");
                        throw new MediaEngineException("Media is null, invalid state");
                    }

                    // If video is already on the promise resolves true without touching the camera
                    // or sending a request.
                    if (isVideoOn()) {
                        Log.d("SDKMEDIA", "startVideo: already started... please wait if you wanted to stop");
                        solver.resolve(true);
                        return;
                    }

                    // Local capture starts on the camera named by mDefaultCamera before the server
                    // is asked.
                    media.startVideo(mDefaultCamera);

                    Call<StartVideoResponse> startVideo = mConferenceObservableProvider.getStartVideoObservable(mConferenceId, CalvofenPreferences.id());
                    enqueue(startVideo, new HttpCallback<StartVideoResponse>() {
                        @Override
                        public void onSuccess(@NonNull StartVideoResponse object, @NonNull Response<StartVideoResponse> response) {
                            // The flag follows the server's acceptance rather than the local start
                            // above.
                            isVideoOn = true;

                            StartVideoAnswerEvent event = new StartVideoAnswerEvent(true);
                            mEventBus.post(event);

                            // As with screen sharing, a failed answer is printed and the promise
                            // still resolves true.
                            createVideoAnswer(object.getUserId(), object.getDescription(), object.getCandidates())
                                    .then(new PromiseExec<Boolean, Object>() {
                                        @Override
                                        public void onCall(@Nullable Boolean aBoolean, @NonNull Solver<Object> internal_solver) {
                                            solver.resolve(true);
                                        }
                                    })
                                    .error(new ErrorPromise() {
                                        @Override
                                        public void onError(Throwable error) {
                                            error.printStackTrace();
                                            solver.resolve(true);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<StartVideoResponse> response) {
                            mTwig.e(e);
                            isVideoOn = false;

                            StartVideoAnswerEvent event = new StartVideoAnswerEvent(false);
                            mEventBus.post(event);

                            solver.reject(e);
                        }
                    });
                } catch (PromisePermissionRefusedEventException exception) {
                    solver.reject(exception);
                } catch (MediaEngineException exception) {
                    solver.reject(exception);
                } catch (Exception exception) {
                    solver.reject(exception);
                }
            }
        });
    }

    public Promise<Boolean> stopVideo() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    String conferenceId = getCurrentConferenceId();

                    // Outside a conference the local camera is still stopped before the promise
                    // rejects.
                    if (!isInConference()) {
                        Log.d(TAG, "stopVideo: not in conf");
                        if (null != media) {
                            media.stopVideo();
                        }
                        throw new NotInConferenceException();
                    }
                    if (null == media) {
                        Log.d(TAG, "stopVideo: media is null");
                        throw new MediaEngineException("media is null");
                    }

                    // The camera stops before the request; the request brings back the description
                    // to answer without video.
                    media.stopVideo();

                    Call<StopVideoResponse> stopVideo = mConferenceObservableProvider.getStopVideoObservable(conferenceId, CalvofenPreferences.id());
                    enqueue(stopVideo, new HttpCallback<StopVideoResponse>() {
                        @Override
                        public void onSuccess(@NonNull StopVideoResponse object, @NonNull Response<StopVideoResponse> response) {
                            media.stopVideo();
                            isVideoOn = false;

                            StopVideoAnswerEvent event = new StopVideoAnswerEvent(true);
                            mEventBus.post(event);

                            createVideoAnswer(object.getUserId(), object.getDescription(), object.getCandidates())
                                    .then(new PromiseExec<Boolean, Object>() {
                                        @Override
                                        public void onCall(@Nullable Boolean aBoolean, @NonNull Solver<Object> internal_solver) {
                                            solver.resolve(true);
                                        }
                                    })
                                    .error(new ErrorPromise() {
                                        @Override
                                        public void onError(Throwable error) {
                                            error.printStackTrace();
                                            solver.resolve(true);
                                        }
                                    });

                        }

                        @Override
                        public void onFailure(@NonNull Throwable t, @Nullable Response<StopVideoResponse> response) {
                            // A failure here only rejects: no event is posted and isVideoOn keeps
                            // its value.
                            solver.reject(t);
                        }
                    });
                } catch (MediaEngineException exception) {
                    solver.reject(exception);
                } catch (NotInConferenceException exception) {
                    solver.reject(exception);
                } catch (Exception exception) {
                    solver.reject(exception);
                }
            }
        });
    }
    //endregion

    private Promise<Boolean> createVideoAnswer(final String userId, final OfferDescription offerDescription, final List<OfferCandidate> offerCandidates) {
        // Turns a server offer into a local answer and sends it back. The description and
        // candidates become SdpDescription and SdpCandidate objects, media.createAnswerForPeer
        // builds the answer and passes it to onMessage, and answer posts it. The promise rejects
        // only when media is missing or createAnswerForPeer throws; a failed answer request
        // resolves false.
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Log.d(TAG, "createVideoAnswer: " + userId + " " + offerDescription.getSdp() + " " + offerDescription.getType());
                Log.d("SDKMEDIA", "createVideoAnswer: " + userId + " " + offerDescription.getSdp() + " " + offerDescription.getType());
                try {
                    if (null == media) {
                        throw new MediaEngineException("media is null");
                    }
                } catch (MediaEngineException exception) {
                    solver.reject(exception);
                    return;
                }

                SdpDescription description = new SdpDescription(offerDescription.getType(), offerDescription.getSdp());

                final List<SdpCandidate> candidates = new ArrayList<>();
                // A null candidate list is allowed and simply gives no candidates.
                if (null != offerCandidates)
                    for (OfferCandidate candidate : offerCandidates) {
                        // The m-line index arrives as text and is parsed, so "1" becomes 1; a
                        // non-numeric value makes Integer.parseInt throw NumberFormatException.
                        candidates.add(new SdpCandidate(candidate.getMid(), Integer.parseInt(candidate.getmLine()), candidate.getSdp()));
                    }

                try {
                    // The master flag is true when the offer is for the local user's own id,
                    // compared ignoring case.
                    media.createAnswerForPeer(userId, description.getSsrc(), description, candidates, CalvofenPreferences.id().equalsIgnoreCase(userId), new PendingPeerCallback() {
                        @Override
                        public void onMessage(@Nullable SdpMessage message) {
                            Log.d(TAG, "onMessage: having a message " + message);

                            answer(userId, message)
                                    .then(new PromiseExec<Integer, Object>() {
                                        @Override
                                        public void onCall(@Nullable Integer result, @NonNull Solver<Object> internal_solver) {
                                            Log.d(TAG, "onSuccess: " + result);
                                            solver.resolve(true);
                                        }
                                    })
                                    .error(new ErrorPromise() {
                                        @Override
                                        public void onError(Throwable error) {
                                            // A rejected answer request comes back as
                                            // PromiseParticipantAddedErrorEventException, whose
                                            // event is posted again here; any other error is only
                                            // printed.
                                            if (error instanceof PromiseParticipantAddedErrorEventException) {
                                                mEventBus.post(((PromiseParticipantAddedErrorEventException) error).getEvent());
                                            } else {
                                                error.printStackTrace();
                                            }

                                            solver.resolve(false);
                                        }
                                    });
                        }
                    });
                } catch (MediaEngineException e) {
                    e.printStackTrace();
                    solver.reject(e);
                }
            }
        });
    }

    //region conference
    @Override
    public Promise<Boolean> create() {
        // Creating a conference is join with no alias, so the create request is sent without one.
        return join(null);
    }

    @Override
    public Promise<Boolean> join(@Nullable final String conferenceAlias) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Log.d(TAG, "Attempting to join conference alias:=" + conferenceAlias);

                // Stats are asked for only if setStatEnabled(true) ran before this call.
                CreateConferenceParams params = new CreateConferenceParams()
                        .setStats(mEnableStats);
                if (null != conferenceAlias) {
                    params.setConferenceAlias(conferenceAlias);
                }

                Call<ConferenceResponse> observable = mConferenceObservableProvider.getCreateConferenceObservable(params);
                enqueue(observable, new HttpCallback<ConferenceResponse>() {
                    @Override
                    public void onSuccess(@NonNull ConferenceResponse object, @NonNull Response<ConferenceResponse> response) {
                        Log.d(TAG, "onNext: having conference");

                        // The returned id and alias become current before the type is set, because
                        // the information entry is looked up through the current id.
                        createOrSetConferenceWithParams(object.getConfId(), object.getConfAlias());

                        ConferenceInformation information = getCurrentConferenceInformation();
                        information.setConferenceType(ConferenceSimpleState.CONFERENCE);

                        Log.d(TAG, "onNext: join with := " + object.getConfId() + " " + object.getConfAlias());

                        // The solver receives the promise from onConferenceCreated, which runs the
                        // actual join of the new conference.
                        solver.resolve(onConferenceCreated(object.getConfId(), object.getConfAlias(), null));
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ConferenceResponse> response) {
                        e.printStackTrace();
                        mTwig.e(e);
                        // On failure the in-conference flag and media are reset as if leaving;
                        // closeMedia also clears mConferenceId.
                        setIsInConference(false);
                        closeMedia();

                        mEventBus.post(new ConferenceCreatedError(handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    /**
     * Only sends the join request. Unlike joinCalvofenConference it changes no local state, media or
     * flags.
     */
    protected Promise<ResumeConference> extendedJoin(final String conferenceId) {
        return new Promise<>(new PromiseSolver<ResumeConference>() {
            @Override
            public void onCall(@NonNull final Solver<ResumeConference> solver) {
                // Sends the same DeviceEvent as a normal join, including the current listener
                // mode.
                final Call<ResumeConference> observable = mConferenceObservableProvider.joinConference(conferenceId, new DeviceEvent(DeviceType.ANDROID, isListenerMode()));
                enqueue(observable, new HttpCallback<ResumeConference>() {
                    @Override
                    public void onSuccess(@NonNull ResumeConference object, @NonNull Response<ResumeConference> response) {
                        solver.resolve(object);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t, @Nullable Response<ResumeConference> response) {
                        solver.reject(t);
                    }
                });
            }
        });
    }

    /**
     * Stores the id and alias as current, posts ConferenceCreationSuccess and then joins. A failed
     * join is printed and resolves false instead of rejecting, so callers only ever see a boolean.
     */
    protected Promise<Boolean> onConferenceCreated(@NonNull final String conferenceId, @NonNull final String conferenceAlias, @Nullable NormalConferenceResponse other) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                createOrSetConferenceWithParams(conferenceId, conferenceAlias);

                getTwig().i("Conference created with id: " + mConferenceId);
                mEventBus.post(new ConferenceCreationSuccess(conferenceId, conferenceAlias));

                joinCalvofenConference(conferenceId)
                        .then(new PromiseExec<Boolean, Object>() {
                            @Override
                            public void onCall(@Nullable Boolean result, @NonNull Solver<Object> internal_solver) {
                                solver.resolve(result);
                            }
                        })
                        .error(new ErrorPromise() {
                            @Override
                            public void onError(Throwable error) {
                                error.printStackTrace();
                                solver.resolve(false);
                            }
                        });
            }
        });
    }

    @Override
    public Promise<Boolean> demo() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                getTwig().i("Attempting to create demo conference");

                // The reply has the class's DemoEvent type, and the subclass handles it in
                // onCreateDemoSuccess.
                Call<DemoEvent> call = mConferenceObservableProvider.getCreateDemoObservable();
                enqueue(call, new HttpCallback<DemoEvent>() {
                    @Override
                    public void onSuccess(@NonNull DemoEvent object, @NonNull Response<DemoEvent> response) {
                        onCreateDemoSuccess(object)
                                .then(new PromiseExec<Boolean, Object>() {
                                    @Override
                                    public void onCall(@Nullable Boolean aBoolean, @NonNull Solver<Object> internal_solver) {
                                        // The type is set after the subclass's setup, so it
                                        // applies to whichever conference that setup made current.
                                        ConferenceInformation information = getCurrentConferenceInformation();
                                        information.setConferenceType(ConferenceSimpleState.CONFERENCE);

                                        solver.resolve(true);
                                    }
                                })
                                .error(new ErrorPromise() {
                                    @Override
                                    public void onError(Throwable error) {
                                        solver.reject(error);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<DemoEvent> response) {
                        getTwig().e(e);
                        mEventBus.post(new ConferenceCreatedError(handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    /**
     * This method invites users into the conference
     *
     * @param ids can be either external user id or calvofen id
     */
    @Override
    @NonNull
    public Promise<List<ConferenceRefreshedEvent>> invite(final List<String> ids) {
        return new Promise<>(new PromiseSolver<List<ConferenceRefreshedEvent>>() {
            @Override
            public void onCall(@NonNull final Solver<List<ConferenceRefreshedEvent>> solver) {
                //if this invite occurs early starts stop the time out here
                //and reschedule it

                removeTimeoutCallbacks();
                // Any pending timer is cancelled and a fresh one scheduled, so the delay starts
                // again at each invite; with mTimeOutTimer at -1 no timer is scheduled.
                sendTimeoutCallbacks();

                // In SDK mode the ids are sent only as external ids and the calvofen id list is
                // null. Otherwise the same ids are sent in both lists.
                boolean isSDK = isSDK();
                List<String> calvofenIds = isSDK ? null : new ArrayList<String>();
                final List<String> externalIds = new ArrayList<>();
                externalIds.addAll(ids);

                if (!isSDK) {
                    calvofenIds.addAll(ids);
                }

                // The invitation goes to the current conference id.
                Call<ResponseBody> call = mConferenceObservableProvider.getInviteObservable(mConferenceId, new SdkConferenceInvitation(calvofenIds, externalIds));

                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        List<ConferenceRefreshedEvent> list = new ArrayList<>();

                        // This event reports only whether the code was 200; the per-user events
                        // follow below.
                        mEventBus.post(new AddConferenceParticipantResultEvent(response.code() == 200));

                        try {
                            // Reading the body consumes it, and the text is only logged.
                            String body = response.body().string();
                            Log.d(TAG, "onNext: " + body);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Each invited id except the local user's own produces a
                        // ConferenceRefreshedEvent. It carries the user marked IN_PROGRESS when
                        // that user is already in the model, or null otherwise. Example: ids [me,
                        // a, b] with own id me give two events, one for a and one for b.
                        if (response.code() == 200) {
                            for (String userId : externalIds) {
                                if (!userId.equals(CalvofenPreferences.id())) {
                                    getTwig().i("Conference participant with id: " + userId + " invited");
                                    ConferenceRefreshedEvent event = new ConferenceRefreshedEvent(userId, updateConferenceParticipants(userId, ConferenceUserStatus.IN_PROGRESS));
                                    list.add(event);
                                    mEventBus.post(event);
                                }
                            }
                        }

                        solver.resolve(list);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                        getTwig().e(e);
                        mEventBus.post(new AddConferenceParticipantResultEvent(handleError(e), false));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    @Override
    public Promise<Boolean> logout() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // A missing own id counts as already logged out: a success event is posted and the
                // promise resolves true without any request.
                if (null != CalvofenPreferences.id()) {
                    mTwig.i("Attempting to logout");

                    // The logout request carries the stored token.
                    Call<ResponseBody> call = mConferenceObservableProvider.getLogOutObservable(CalvofenPreferences.token());
                    enqueue(call, new HttpCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {

                            // Any 2xx answer lands here. Only 200 counts as success, but both
                            // branches clear the local login and close the socket, so the client
                            // ends logged out either way.
                            if (response.code() == 200) {
                                String message = "Logout success";
                                getTwig().i(message);

                                CalvofenPreferences.onLogout();
                                getCalvofenSDK().closeSocket();

                                mEventBus.post(new SdkLogoutSuccessEvent(message));
                                solver.resolve(true);
                            } else {
                                String message = "Logout failed";
                                getTwig().e(message);

                                CalvofenPreferences.onLogout();
                                getCalvofenSDK().closeSocket();

                                mEventBus.post(new SdkLogoutErrorEvent(message));
                                solver.resolve(false);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                            getTwig().e(e);

                            String message = "Logout failed";
                            getTwig().e(message);
                            // A network or HTTP failure also clears the local login and closes the
                            // socket before the promise rejects.
                            CalvofenPreferences.onLogout();
                            getCalvofenSDK().closeSocket();

                            mEventBus.post(new SdkLogoutErrorEvent(handleError(e)));
                            solver.reject(e);
                        }
                    });
                } else {
                    String message = "Already logged out";
                    getTwig().e("Already logged out");
                    mEventBus.post(new SdkLogoutSuccessEvent("Already logged out"));
                    solver.resolve(true);
                }
            }
        });
    }

    /**
     * Replay conference
     *
     * @param conferenceId the conference to replay
     * @param offset       the offset to replay
     * @return a promise containing a true boolean if this succeeded, false otherwise
     */
    @Override
    public Promise<Boolean> replay(final String conferenceId, final long offset) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // Listener mode is set for the join below; the setListenerMode call only has an
                // effect when media already exists.
                isListenerMode = true;
                setListenerMode(false);

                Call<ReplayConferenceEvent> call = mConferenceObservableProvider.getReplayObservable(conferenceId, new SdkConferenceReplayBody(offset));
                enqueue(call, new HttpCallback<ReplayConferenceEvent>() {
                    @Override
                    public void onSuccess(@NonNull ReplayConferenceEvent object, @NonNull Response<ReplayConferenceEvent> response) {
                        getTwig().i("Success server answer for replaying conference with id: " + conferenceId + "at offset: " + offset + " given := " + object.getConferenceId());

                        // The type is stored under the id returned by the server, which is the id
                        // joined next, so the entry is ready before the join looks it up.
                        ConferenceInformation information = getConferenceInformation(object.getConferenceId());
                        information.setConferenceType(ConferenceSimpleState.REPLAY);

                        joinCalvofenConference(object.getConferenceId())
                                .then(new PromiseExec<Boolean, Object>() {
                                    @Override
                                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> internal_solver) {
                                        solver.resolve(result);
                                    }
                                })
                                .error(new ErrorPromise() {
                                    @Override
                                    public void onError(Throwable error) {
                                        error.printStackTrace();
                                        solver.resolve(false);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ReplayConferenceEvent> response) {
                        getTwig().e("Failed to replay conference");
                        mEventBus.post(new ReplayConferenceErrorEvent(handleError(e)));
                        e.printStackTrace();
                        // A failure resolves false rather than rejecting, after
                        // ReplayConferenceErrorEvent is posted.
                        solver.resolve(false);
                    }
                });
            }
        });
    }

    public Promise<Boolean> startRecording() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // Needs a current conference id, which is passed to Validate.notNull before any
                // request is built.
                Validate.notNull(mConferenceId, "conference id");

                Call<ResponseBody> call = mConferenceObservableProvider.getStartRecordingObservable(mConferenceId);
                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            getTwig().i("Conference recording started ");
                        }

                        mEventBus.post(new StartRecordingResultEvent(response.code() == 200));

                        try {
                            Log.d(TAG, "onNext: " + object.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Resolves true only for 200; any other 2xx resolves false.
                        solver.resolve(response.code() == 200);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                        getTwig().e("Failed to start conference recording");
                        mEventBus.post(new StartRecordingResultEvent(handleError(e), false));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    public Promise<Boolean> stopRecording() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Validate.notNull(mConferenceId, "conference id");

                Call<ResponseBody> call = mConferenceObservableProvider.getStopRecordingObservable(mConferenceId);
                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            getTwig().i("Conference recording stopped");
                        }

                        try {
                            Log.d(TAG, "onNext: " + response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mEventBus.post(new StopRecordingResultEvent(response.code() == 200));
                        // Same rule as startRecording: true only for a 200 code.
                        solver.resolve(response.code() == 200);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                        getTwig().e("Failed to cancel conference recording");
                        mEventBus.post(new StopRecordingResultEvent(handleError(e), false));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    /**
     * This method returns the real time status of a conference with its participants
     *
     * @param conferenceId the conference id to retrieve the status from
     */
    @Override
    public Promise<GetConferenceStatusEvent> getConferenceStatus(final String conferenceId) {
        return new Promise<>(new PromiseSolver<GetConferenceStatusEvent>() {
            @Override
            public void onCall(@NonNull final Solver<GetConferenceStatusEvent> solver) {
                Call<GetConferenceStatusEvent> call = mConferenceObservableProvider.getConferenceStatusObservable(conferenceId);
                enqueue(call, new HttpCallback<GetConferenceStatusEvent>() {
                    @Override
                    public void onSuccess(@NonNull GetConferenceStatusEvent object, @NonNull Response<GetConferenceStatusEvent> response) {
                        try {
                            // The users' statuses are only logged; exceptions from the logging are
                            // printed and do not stop the dispatch below.
                            if (null != response && null != object.getConferenceUsers()) {
                                for (DefaultConferenceUser conferenceUser : object.getConferenceUsers()) {
                                    getTwig().e(conferenceUser.getUserId() + " / " + conferenceUser.getStatus());
                                }
                                getTwig().i("Dispatching conference status result");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The server's object itself is both posted and returned.
                        mEventBus.post(object);
                        solver.resolve(object);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<GetConferenceStatusEvent> response) {
                        getTwig().e("Error while getting conference status");
                        e.printStackTrace();

                        try {
                            GetConferenceStatusErrorEvent event = new GetConferenceStatusErrorEvent(handleError(e));
                            mEventBus.post(event);
                            // The throw and catch only wrap the error event and its cause into the
                            // rejection.
                            throw new PromiseGetConferenceStatusErrorEventException(event, e);
                        } catch (PromiseGetConferenceStatusErrorEventException exception) {
                            solver.reject(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the history for a conference
     * {@link GetConferenceHistoryEvent}
     *
     * @param conferenceId the conference id to retrieve the history from
     * @return a promise containing all the history for a conference
     */
    @Override
    public Promise<GetConferenceHistoryEvent> conferenceHistory(final String conferenceId) {
        return new Promise<>(new PromiseSolver<GetConferenceHistoryEvent>() {
            @Override
            public void onCall(@NonNull final Solver<GetConferenceHistoryEvent> solver) {
                Call<List<HistoryConference>> call = mConferenceObservableProvider.getConferenceHistoryObservable(conferenceId);
                enqueue(call, new HttpCallback<List<HistoryConference>>() {
                    @Override
                    public void onSuccess(@NonNull List<HistoryConference> object, @NonNull Response<List<HistoryConference>> response) {
                        getTwig().i("Dispatching conference history response");

                        // The history list is wrapped in one event that is both posted and
                        // resolved.
                        GetConferenceHistoryEvent event = new GetConferenceHistoryEvent(object);
                        mEventBus.post(event);
                        solver.resolve(event);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<List<HistoryConference>> response) {
                        getTwig().e("Error while retrieving conference history");
                        mEventBus.post(new GetConferenceHistoryErrorEvent(handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    /**
     * Conference's cameras must be switched through this method
     */
    @Override
    public Promise<Boolean> switchCamera() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // Media must exist. The switch result comes back through the handler, and a switch
                // error resolves false rather than rejecting.
                Validate.notNull(media, "media");
                media.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean isFrontCamera) {
                        getTwig().i("Successfully switched camera");

                        mEventBus.post(new CameraSwitchSuccessEvent(isFrontCamera));
                        solver.resolve(true);
                    }

                    @Override
                    public void onCameraSwitchError(String errorDescription) {
                        getTwig().e("Failed to switch camera " + errorDescription);

                        mEventBus.post(new CameraSwitchErrorEvent(errorDescription));
                        solver.resolve(false);
                    }
                });
            }
        });
    }

    @Override
    public Promise<Boolean> subscribe(final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Call<SubscribeConference> call = mConferenceObservableProvider.getSubscribeObservable(conferenceId);
                enqueue(call, new HttpCallback<SubscribeConference>() {
                    @Override
                    public void onSuccess(@NonNull SubscribeConference object, @NonNull Response<SubscribeConference> response) {
                        getTwig().i("You are now subscribed to this conference's events");

                        // Posts the server's subscription object, while the promise resolves only
                        // true.
                        mEventBus.post(new SubscribeConferenceEvent(object));
                        solver.resolve(true);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<SubscribeConference> response) {
                        getTwig().e("Failed to subscribe to this conference's events");

                        mEventBus.post(new SubscribeConferenceErrorEvent(handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    @Override
    public Promise<Boolean> unSubscribe() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // Acts on the current conference id, unlike subscribe, which takes the id as an
                // argument.
                Call<ResponseBody> call = mConferenceObservableProvider.getUnSubscribeObservable(mConferenceId);
                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        getTwig().i("You are no longer subscribed to this conference's events");

                        // The event reports whether the code was 200, but the promise resolves
                        // true for any 2xx.
                        mEventBus.post(new UnSubscribeConferenceAnswerEvent(response.code() == 200));
                        solver.resolve(true);

                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                        getTwig().e("Failed to unsubscribe from this conference's events");
                        mEventBus.post(new UnSubscribeConferenceAnswerEvent(false, handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    @Override
    public Promise<Boolean> subscribeForCall(final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                Call<ResponseBody> call = mConferenceObservableProvider.getSubscribeForCallObservable(conferenceId);
                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        getTwig().i("You are now subscribed to receive events when this conf starts");

                        mEventBus.post(new SubscribeForCallConferenceAnswerEvent(conferenceId));
                        solver.resolve(true);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                        getTwig().e("Failed to subscribe to this conference's start");

                        mEventBus.post(new SubscribeForCallConferenceErrorEvent(conferenceId, handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    @Override
    public Promise<Boolean> unSubscribeFromCall(final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // The call is typed with a nested Response, so the success value is itself a
                // Response object.
                Call<Response<ResponseBody>> call = mConferenceObservableProvider.getUnSubscribeFromCallObservable(conferenceId);
                enqueue(call, new HttpCallback<Response<ResponseBody>>() {
                    @Override
                    public void onSuccess(@NonNull Response<ResponseBody> object, @NonNull Response<Response<ResponseBody>> response) {
                        getTwig().i("You are no longer subscribed to this conference's start");

                        mEventBus.post(new UnSubscribeFromConferenceAnswerEvent(conferenceId));
                        solver.resolve(true);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<Response<ResponseBody>> response) {
                        getTwig().e("Failed to unsubscribe from this conference's start");

                        mEventBus.post(new UnsubscribeFromCallConferenceErrorEvent(conferenceId, handleError(e)));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    @NonNull
    public Promise<Boolean> joinUsingConferenceId(@NonNull String conferenceId) {
        // Entry point to the same join without the deprecation mark.
        return joinCalvofenConference(conferenceId);
    }

    @Deprecated
    @Override
    public @NonNull
    Promise<Boolean> joinCalvofenConference(@NonNull final String conferenceId) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    // A second join while mInConference is set rejects with InConferenceException
                    // and changes nothing else.
                    if (mInConference) {
                        throw new InConferenceException();
                    }

                    // Any pending invite timeout is cancelled before joining.
                    removeTimeoutCallbacks();

                    Log.d(TAG, "joining " + conferenceId);

                    // The flag, the id and the media are all set before the request, so they exist
                    // while it is in flight, and a failure must undo them, which onFailure does
                    // through closeMedia.
                    setIsInConference(true);
                    mConferenceId = conferenceId;
                    initMedia();

                    Call<ResumeConference> call = mConferenceObservableProvider.joinConference(conferenceId, new DeviceEvent(DeviceType.ANDROID, isListenerMode));
                    enqueue(call, new HttpCallback<ResumeConference>() {
                        @Override
                        public void onSuccess(@NonNull ResumeConference object, @NonNull Response<ResumeConference> response) {
                            // The server's id and alias replace the requested ones before the
                            // resumed state is applied.
                            createOrSetConferenceWithParams(object.getConferenceId(), object.getConferenceAlias());

                            onConferenceResumedInternal(object, solver);
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<ResumeConference> response) {
                            try {
                                e.printStackTrace();
                                getTwig().e("Failed to Join conference with id " + conferenceId);
                                setIsInConference(false);
                                closeMedia();

                                ConferenceJoinedError error = new ConferenceJoinedError(handleError(e));
                                mEventBus.post(error);

                                // The throw and catch only wrap the error event and its cause into
                                // the rejected exception.
                                throw new PromiseConferenceJoinedErrorException(error, e);
                            } catch (PromiseConferenceJoinedErrorException exception) {
                                solver.reject(exception);
                            }
                        }
                    });
                } catch (InConferenceException exception) {
                    solver.reject(exception);
                }
            }
        });
    }

    /**
     * Called once the join request succeeded, sets up the conference and notifies the join
     *
     * @param response the server answer to the join request
     */
    protected void onConferenceResumedInternal(final ResumeConference response, final Solver<Boolean> solver) {
        // The server's id is taken as current, and it also keys the information entry read next.
        mConferenceId = response.getConferenceId();

        ConferenceInformation information = getCurrentConferenceInformation();

        DefaultConference conference = information.getConference();
        conference.setConferenceId(response.getConferenceId());
        // The alias defaults to the conference id and is replaced only when the server sent an
        // alias; for example id c1 with no alias ends with alias c1.
        conference.setConferenceAlias(response.getConferenceId());
        if (null != response.getConferenceAlias()) {
            conference.setConferenceAlias(response.getConferenceAlias());
        }

        List<DefaultParticipant> participants = response.getParticipants();
        if (null != participants) {
            // Each participant's external id is cached with itself as the key, so a lookup by that
            // external id returns it unchanged.
            Map<String, String> cache = information.getUserIdsCached();

            for (DefaultParticipant participant : participants) {
                cache.put(participant.getExternalId(), participant.getExternalId());
            }
        }

        setIsInConference(true);
        // The phone route is selected on every successful join.
        setAudioRoute(AudioRoute.ROUTE_PHONE);

        getTwig().i("Joined conference with id " + getConferenceId());

        // ConferencePreJoinedEvent is posted before ConferenceJoinedSuccessEvent, and only then
        // does the join promise resolve true.
        mEventBus.post(new ConferencePreJoinedEvent(getConferenceId(), getAliasId()));
        mEventBus.post(new ConferenceJoinedSuccessEvent(getConferenceId(), getAliasId()));

        solver.resolve(true);
    }

    /**
     * This method returns all the users who are connecting to the conference
     * {@link ConferenceUsersInvitedEvent}
     */
    @Override
    public Promise<ConferenceUsersInvitedEvent> getInvitedUsers() {
        return new Promise<>(new PromiseSolver<ConferenceUsersInvitedEvent>() {
            @Override
            public void onCall(@NonNull final Solver<ConferenceUsersInvitedEvent> solver) {
                // Reuses the status request, for the current conference.
                final Call<GetConferenceStatusEvent> call = mConferenceObservableProvider.getConferenceStatusObservable(mConferenceId);
                enqueue(call, new HttpCallback<GetConferenceStatusEvent>() {
                    @Override
                    public void onSuccess(@NonNull GetConferenceStatusEvent object, @NonNull Response<GetConferenceStatusEvent> response) {
                        // Iterables.filter gives a lazy view that keeps the users whose status
                        // equals CONNECTING ignoring case; it is evaluated when the event's
                        // receiver iterates it.
                        Iterable<DefaultConferenceUser> users = Iterables.filter(object.getConferenceUsers(), new Predicate<DefaultConferenceUser>() {
                            @Override
                            public boolean apply(DefaultConferenceUser input) {
                                return input.getStatus().equalsIgnoreCase(ConferenceUserStatus.CONNECTING.toString());

                            }
                        });

                        mTwig.i("Successfully retrieved connecting users");

                        ConferenceUsersInvitedEvent event = new ConferenceUsersInvitedEvent(users);
                        mEventBus.post(event);
                        solver.resolve(event);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<GetConferenceStatusEvent> response) {
                        getTwig().e("Error while retrieving connecting users");
                        // On failure an event with a null user list is posted before the promise
                        // rejects.
                        mEventBus.post(new ConferenceUsersInvitedEvent(null));
                        solver.reject(e);
                    }
                });
            }
        });
    }

    /**
     * This method is for sending a broadcast message
     *
     * @param message the message to broadcast
     * @return a promise resolved with true if the message was sent, false otherwise
     */
    @Override
    public Promise<Boolean> sendBroadcastMessage(@NonNull final String message) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                try {
                    // Without a current id the promise rejects with NotInConferenceException and
                    // nothing is sent.
                    if (null == mConferenceId) {
                        throw new NotInConferenceException();
                    }

                    Call<ResponseBody> call = mConferenceObservableProvider.broadcastMessage(mConferenceId, new BroadcastEvent(message));
                    enqueue(call, new HttpCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                            getTwig().i("The broadcast message has been sent");
                            mEventBus.post(new SendBroadcastResultEvent(response.code() == 200));
                            solver.resolve(true);
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                            getTwig().e("The broadcast message has not been sent");
                            mEventBus.post(new SendBroadcastResultEvent(handleError(e), false));
                            // A failed send resolves false instead of rejecting, after the error
                            // event is posted.
                            solver.resolve(false);
                        }
                    });
                } catch (NotInConferenceException exception) {
                    solver.reject(exception);
                }
            }
        });
    }

    @Override
    public Promise<Boolean> leave() {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // The id is captured now because closeMedia just below clears mConferenceId before
                // the leave request is built.
                final String conferenceId = mConferenceId;
                // For the same reason the conference is kept here, to count its users once the
                // server answers.
                final DefaultConference leaving = getConference();

                getTwig().i("Attempting to leave conference with conference id " + conferenceId);
                // Media is closed before the server answers, so the local side has left whatever
                // the outcome of the request.
                closeMedia();

                Call<ResponseBody> call = mConferenceObservableProvider.leaveConference(conferenceId);
                enqueue(call, new HttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                        removeTimeoutCallbacks();
                        getTwig().i("Conference left successfully");
                        int leftInConference = 0;

                        DefaultConference conference = leaving;
                        if (conference != null) {
                            // The users left behind are the model's count minus the local user;
                            // for example 3 users give 2.
                            leftInConference = conference.getConferenceUsers().size() - 1;
                        }

                        // closeMedia runs again; with media already null it only clears the flag
                        // and the id.
                        closeMedia();

                        if (response.code() == 200 || response.code() == 404) {
                            mEventBus.post(new ConferenceLeftSuccessEvent(leftInConference));
                            solver.resolve(true);
                        } else {
                            // Any other code is posted as text in ConferenceLeftError and the
                            // promise resolves false.
                            mEventBus.post(new ConferenceLeftError(response.code() + ""));
                            solver.resolve(false);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                        e.printStackTrace();

                        removeTimeoutCallbacks();
                        getTwig().e("Something went wrong while leaving the conference");
                        closeMedia();

                        mEventBus.post(new ConferenceLeftError(handleError(e)));
                        // Failures resolve false rather than rejecting, after the error event is
                        // posted.
                        solver.resolve(false);
                    }
                });
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConferenceStatsEvent event) {
        ConferenceStats stats = event.getEvent();

        // Only stats for the current conference are used; the score for the local user's own id
        // becomes a QualityIndicators event.
        if (stats.getConference_id() != null && stats.getConference_id().equals(getConferenceId())) {
            float mos = stats.getScore(CalvofenPreferences.id());

            mEventBus.post(new QualityIndicators(mos));
        }
    }
    //endregion

    //region join MCU

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConferenceUpdatedEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final InvitationReceived invitation) {
        try {
            // Unwraps the payload and handles it in onEvent(InvitationReceivedEvent); any
            // exception there is printed so this subscriber does not throw.
            onEvent(invitation.getEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Twig getTwig() {
        return mTwig;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final InvitationReceivedEvent invitation) {
        // The conference id comes from the invitation, and falls back to the embedded conference's
        // id when the invitation has none.
        String conferenceId = invitation.getConferenceId();
        if (null == conferenceId) {
            conferenceId = invitation.getConferenceId();
        }
        if (null == conferenceId && null != invitation.getConference()) {
            conferenceId = invitation.getConference().getConferenceId();
        }

        Log.d(TAG, "onEvent: current mConferenceId " + mConferenceId + " vs " + invitation.getConferenceId() + " vs " + conferenceId);
        // Null when no conference id was found; it is used below only on the path where the
        // inviter is valid.
        final ConferenceInformation information = getConferenceInformation(conferenceId);

        final DefaultConference conference = invitation.getConference();
        // True when the invitation came from the local user itself.
        final boolean is_own_user = invitation.getUserId().equals(CalvofenPreferences.id());
        ConferenceType type = ConferenceType.fromId(conference.getConferenceType());

        // An invitation for the conference that is already live here is ignored.
        if (isLive() && null != getConferenceId() && getConferenceId().equals(conferenceId)) {
            Log.d(TAG, "onEvent: receiving invitation for the same conference, invalidate the call");
            return;
        }

        // The local user's own invitations go on only for scheduled conferences; invitations from
        // others always go on.
        if (!is_own_user || ConferenceType.SCHEDULED.equals(type)) {
            final InvitationReceivedEvent.UserInviter inviter = invitation.getInviter();
            invitation.getInvitations();

            if (null == information) {
                Log.d(TAG, "onEvent: INVALID INFORMATION FOR THE CONFERENCE");
            }


            /*
             * create the map of users from the inviter and the invitations
             * the invitations id will be retrieved from getConferenceStatus below
             * however the inviter information are already known in the notification so we store them manually.
             */
            if (null != inviter && null != inviter.externalId && null != inviter.userId) {
                // The inviter is added to the last-invitation list and its user id cached against
                // its external id, between the subclass's user-management hooks.
                safeUserManagementStarted();

                Log.d(TAG, "onEvent: Invitation with inviter " + inviter.userId + " " + inviter.externalId);

                UserInfo info = createUserInfo(inviter.nickName, inviter.externalId, inviter.externalAvatarUrl);
                DefaultConferenceUser inviter_user = new DefaultConferenceUser(inviter.userId, "", info);

                information.getLastInvitationReceived().add(inviter_user);
                information.getUserIdsCached().put(inviter.userId, inviter.externalId);

                safeUserManagementEnded();
            } else {
                Log.d(TAG, "onEvent: Invitation with invalid inviter");
            }

            final String finalConferenceId = conferenceId;
            // Fetches the embedded conference's status to find out who is calling.
            getConferenceStatus(conference.getConferenceId())
                    .then(new PromiseExec<GetConferenceStatusEvent, Object>() {
                        @Override
                        public void onCall(@Nullable GetConferenceStatusEvent result, @NonNull Solver<Object> internal_solver) {
                            Log.d(TAG, "onSuccess: " + result);
                            // Nothing is shown when the server lists no users.
                            if (result.getConferenceUsers().size() > 0) {
                                Log.d(TAG, "onEvent: users " + result.getConferenceUsers().size());

                                String externalId = null;
                                DefaultConferenceUser foundUser = null;

                                Iterable<DefaultConferenceUser> list;
                                List<DefaultConferenceUser> merged_list = new ArrayList<>();
                                // Server users come first, then the stored invitation users such
                                // as the inviter; the local user's own id is filtered out of the
                                // merged list.
                                merged_list.addAll(result.getConferenceUsers());
                                merged_list.addAll(getLastInvitationUsers());

                                list = Iterables.filter(merged_list, new Predicate<DefaultConferenceUser>() {
                                    @Override
                                    public boolean apply(@Nullable DefaultConferenceUser input) {
                                        return !currentUserOrEmpty().equals(input.getUserId());
                                    }
                                });

                                // While no external id is found, each user becomes foundUser in
                                // turn, and the search stops at the first one whose cache lookup
                                // yields an external id. Example: [A with external "a", B with no
                                // external id and cached "b"]: A is skipped because "a" is not
                                // "A", then B is taken with external id "b".
                                for (DefaultConferenceUser conferenceUser : list) {
                                    String userId = conferenceUser.getUserId();

                                    if (null == externalId) {
                                        String currentExternalId = conferenceUser.getUserInfo().getExternalId();
                                        String cachedExternalId = information.getUserIdsCached().get(userId);

                                        Log.d(TAG, "onEvent: " + userId + " " + currentExternalId + " " + cachedExternalId);

                                        foundUser = conferenceUser;

                                        // The cache is consulted only when the user's external id
                                        // is missing or just repeats the user id.
                                        if (null != userId && (null == currentExternalId || userId.equals(currentExternalId))) {
                                            currentExternalId = cachedExternalId;

                                            if (null != currentExternalId) {
                                                externalId = cachedExternalId;
                                            }
                                        }
                                    }
                                }

                                //no external id found, fall back on the user id
                                if (null != foundUser && null == externalId) {
                                    // With no cached external id, foundUser is the last user in
                                    // the list, and its user id stands in as the external id.
                                    externalId = foundUser.getUserId();

                                    Log.d(TAG, "externalId is null, setting it to userId");
                                }

                                // These keys become the extras of the incoming-call activity
                                // intent built by CalvofenIntentFactory.
                                Map<String, String> infos = new HashMap<>();
                                infos.put("UserId", foundUser.getUserId());
                                infos.put("DisplayName", foundUser.getUserInfo().getName());
                                infos.put("NotifType", result.getType());
                                infos.put("ExternalId", externalId);
                                infos.put("AvatarUrl", foundUser.getUserInfo().getAvatarUrl());
                                infos.put("ConfId", result.getConferenceId());

                                getTwig().i("Starting default incoming view " + finalConferenceId + " " + result.getConferenceId());
                                //create the activity for handling the incoming view
                                Intent intent = CalvofenIntentFactory.buildFrom(mContext, CalvofenPreferences.getDefaultActivity(), infos);

                                // A null intent from the factory skips the activity, but
                                // IncomingCallEvent is still posted.
                                if (null != intent) {
                                    mContext.startActivity(intent);
                                }

                                mEventBus.post(new IncomingCallEvent());

                            }

                        }
                    })
                    .error(new ErrorPromise() {
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                        }
                    });
        }
    }
    //endregion

    //region replay with the MCU and MCU

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OwnConferenceStartedEvent ownConferenceStartedEvent) {
        // Without conference infos the current id is kept unchanged.
        if (null != ownConferenceStartedEvent.event().getConferenceInfos()) {
            mConferenceId = ownConferenceStartedEvent.event().getConferenceInfos().getConferenceId();
        }

        DefaultConference conference = getConference();

        getTwig().i("Own conference started :: " + mConferenceId + " " + conference);
        // The infos go onto the model for the current id, which the push may have just set.
        conference.setConferenceInfos(ownConferenceStartedEvent.event().getConferenceInfos());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final StartVideoAnswerEvent event) {
        Log.d(TAG, "onEvent: start video event " + event.isSuccess() + " " + event.message());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RenegociationUpdate event) {
        RenegociationEndedEvent renego = event.getEvent();

        Log.d(TAG, "onEvent: Renegociation " + renego.getConferenceId() + " " + renego.getType() + " " + renego.getAnswerReceived() + " " + renego.getOfferSent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OfferCreatedEvent event) {
        Log.d(TAG, "onEvent: OfferCreatedEvent " + event.message());

        try {
            // Answers a server offer through handleAnswer; the result is only logged and failures
            // are printed.
            handleAnswer(event.offer())
                    .then(new PromiseExec<Boolean, Object>() {
                        @Override
                        public void onCall(@Nullable Boolean aBoolean, @NonNull Solver<Object> solver) {
                            Log.d(TAG, "onCall: answer called, result is " + aBoolean + " " + event.offer().getUserId() + " " + CalvofenPreferences.id());
                        }
                    })
                    .error(new ErrorPromise() {
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                        }
                    });
        } catch (MediaEngineException e) {
            e.printStackTrace();
            getTwig().e(e);
        }
    }
    //endregion

    //region users with the MCU and MCU

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConferenceUserAddedEvent event) {
        // A user added while no conference id is set is dropped.
        if (null == mConferenceId) {
            return;
        }

        // A mismatch is only logged; the user is still added to the current conference's list
        // below.
        if (!mConferenceId.equals(event.getEvent().getConferenceId())) {
            Log.d(TAG, "onEvent: USER ADDED FOR ANOTHER CONFERENCE");
        }

        DefaultConference conference = getOrSetConference(event.getEvent().getConferenceId());

        ConferenceUserAdded content = event.getEvent();
        if (null != content) {
            Log.d(TAG, "onEvent: ParticipantAdded " + content + " " + content.getUserId() + " " + conference.getConferenceUsers().size());

            // Existing users keep their model. A new user is created with the pushed name,
            // external id and avatar, marked as not owner and added to the list.
            DefaultConferenceUser user = findUserById(content.getUserId());

            if (null == user) {
                Log.d(TAG, "onEvent: participant " + content.getUserId() + " " + content.getName() + " created");

                user = new DefaultConferenceUser(content.getUserId(), null);
                user.setIsOwner(false);
                user.setUserInfo(new UserInfo(content.getName(), content.getExternalId(), content.getAvatarUrl()));

                conference.getConferenceUsers().add(user);
            }

            // The info is filled in only when it is missing, so a push never overwrites info that
            // is already there.
            if (null == user.getUserInfo()) {
                Log.d(TAG, "onEvent: existing user info are invalid, refreshing");

                user.setUserInfo(new UserInfo(content.getName(), content.getExternalId(), content.getAvatarUrl()));
            }

            // The status is applied only when fromString recognises it.
            ConferenceUserStatus status = ConferenceUserStatus.fromString(content.getStatus());
            if (null != status) {
                user.setConferenceStatus(status);
                user.setStatus(content.getStatus());
            }

            mTwig.i("from Event ConferenceUserAddedEvent, user joined with id := " + user.getUserId() + " " + (null != user.getUserInfo() ? user.getUserInfo().getExternalId() : "no external id"));

            MediaStream stream = null;
            if (null != media) {
                // Attaches the peer's stream if one has already arrived, otherwise null.
                HashMap<String, MediaStream> streams = getMapOfStreams();

                if (streams.containsKey(user.getUserId())) {
                    stream = streams.get(user.getUserId());
                }
            }

            mEventBus.post(new ConferenceUserJoinedEvent(user, stream));
        }
    }
    //endregion

    //region sdk

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ParticipantUpdatedEvent event) {
        DefaultConferenceUser user = findUserById(event.getUserId());
        // The event status is matched to a ConferenceUserStatus constant ignoring case. An unknown
        // name throws an IllegalArgumentException before anything else runs.
        ConferenceUserStatus status = ConferenceUserStatus.valueOf(event.getStatus().toUpperCase(Locale.ROOT));

        // An unknown user still goes through both switches below, with user null.
        if (user != null) {
            startTransactionConferenceUser();
            user.setStatus(event.getStatus());
            commitTransactionConferenceUser();
        } else {
            getTwig().i("Not in conference user with id: " + event.getUserId() + " status updated to " + event.getStatus());
        }

        switch (status) {
            // A remote user connecting cancels the invite timeout; the local user's own status
            // does not.
            case CONNECTING:
                if (null != user && !user.getUserId().equals(CalvofenPreferences.id())) {
                    mTwig.i("Cancelling timeout timer from user connecting");
                    removeTimeoutCallbacks();
                }
                break;
            case LEFT:
            case DECLINE:
                // LEFT and DECLINE remove the peer from the media only when both the media and the
                // user exist.
                if (null != media && null != user) {
                    getTwig().i("In conference user with id: " + event.getUserId() + " status updated to " + event.getStatus());
                    media.removePeer(event.getUserId());
                }
                break;
            default:
                getTwig().i("status not managed updated to " + event.getStatus());
                break;
        }

        boolean timeout_managed = false;
        // Once the timeout runnable has fired, the left, decline and update notifications below
        // are no longer posted; the media-side handling above has still run.
        if (null != timeoutRunnable && timeoutRunnable.isTriggered()) {
            timeout_managed = true;
        }

        if (!timeout_managed) {
            switch (status) {
                case LEFT:
                    // LEFT goes through onUserLeft, which removes the user and its streams.
                    onUserLeft(event.getUserId());
                    break;
                case DECLINE:
                    // Only remote users' declines are reported.
                    if (!event.getUserId().equals(CalvofenPreferences.id())) {
                        getTwig().i("Conference user with id: " + event.getUserId() + " declined the call");

                        mEventBus.post(new ConferenceUserCallDeclinedEvent(event.getConfId(), event.getUserId(), event.getStatus()));
                    }

                    break;
                default:
                    MediaStream stream = null;

                    if (null != media && null != user) {
                        HashMap<String, MediaStream> streams = getMapOfStreams();
                        if (streams.containsKey(user.getUserId())) {
                            stream = streams.get(user.getUserId());
                        }
                    }

                    // Other statuses post an update with the user's current stream, and only for
                    // known users.
                    if (null != user)
                        mEventBus.post(new ConferenceUserUpdatedEvent(user, stream));
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ParticipantAddedEvent event) {
        // Forwards a server-supplied user as joined, with any stream already received; the user is
        // not added to the conference model here.
        DefaultConferenceUser user = event.getUser();

        if (null != user) {
            mTwig.i("Conference user joined with id: " + user.getUserId());

            MediaStream stream = null;
            if (null != media) {
                HashMap<String, MediaStream> streams = getMapOfStreams();
                if (streams.containsKey(user.getUserId())) {
                    stream = streams.get(user.getUserId());
                }
            }

            mEventBus.post(new ConferenceUserJoinedEvent(user, stream));
        }
    }
    //endregion

    //region broadcast

    /**
     * Received when a conference is destroyed, closes the media if it is the current conference
     *
     * @param event the push notification received
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConferenceDestroyedPushEvent event) {
        // A push for another conference is ignored; with no current id every push is handled.
        if (null != mConferenceId && !mConferenceId.equals(event.getPush().getConferenceId())) {
            Log.d(TAG, "onEvent: another conference has ended");
            return;
        }

        // closeMedia ends local media and clears the id, and then the payload is posted again for
        // listeners.
        closeMedia();
        getTwig().i("Conference has ended");

        mEventBus.post(event.getPush());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConferenceEndedEvent event) {
        // Same rule as the destroyed push: ignored only when a different conference is current.
        if (null != mConferenceId && !mConferenceId.equals(event.getEvent().getConferenceId())) {
            Log.d(TAG, "onEvent: another conference has ended");
            return;
        }

        closeMedia();
        getTwig().i("Conference has ended");

        mEventBus.post(event.getEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final QualityUpdatedEvent event) {
        // Each pushed user updates the matching model by id; unknown ids are skipped and get no
        // event.
        for (DefaultConferenceUser conferenceUser : event.getEvent().getUser()) {
            DefaultConferenceUser user = findUserById(conferenceUser.getUserId());
            if (user != null) {
                mTwig.i("Quality updated for " + user.getUserId());

                startTransactionConferenceUser();
                user.setQuality(conferenceUser.getQuality());
                commitTransactionConferenceUser();

                mEventBus.post(new ConferenceUserQualityUpdatedEvent(user));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RecordingStatusUpdate event) {
        String conferenceId = event.getEvent().getConferenceId();
        Log.d(TAG, "onEvent: event for " + conferenceId);

        // Reads the entry of the pushed conference, which need not be the current one, while the
        // user lookup below searches the current conference.
        ConferenceInformation information = getConferenceInformation(conferenceId);

        DefaultConference conference = information.getConference();

        RecordingStatusUpdateEvent recordingStatusUpdateEvent = event.getEvent();
        DefaultConferenceUser user = findUserById(recordingStatusUpdateEvent.getUserId());

        if (user != null) {
            // The status text must match a RecordingStatus constant name exactly; any value other
            // than RECORDING clears the recording state.
            RecordingStatus status = RecordingStatus.valueOf(recordingStatusUpdateEvent.getRecordingStatus());

            if (status == RecordingStatus.RECORDING) {
                // isRecording is what toggleRecording uses to choose between start and stop.
                isRecording = true;
                conference.setStartRecordTimestamp(new Date(recordingStatusUpdateEvent.getTimeStamp()));
                conference.setRecordingStatus(RecordingStatus.RECORDING);
                conference.setRecordingUser(recordingStatusUpdateEvent.getUserId());
                user.setIsRecordingOwner(true);
            } else {
                isRecording = false;
                conference.setStartRecordTimestamp(null);
                conference.setRecordingStatus(RecordingStatus.NOT_RECORDING);
                conference.setRecordingUser(null);
                user.setIsRecordingOwner(false);
            }
        }

        // The payload is posted again even when the user is unknown and nothing was changed.
        getTwig().i("Conference's recording status has changed to: " + event.getEvent().getRecordingStatus());
        mEventBus.post(recordingStatusUpdateEvent);
    }
    //endregion

    //region internal methods

    protected abstract DefaultConference createConference();

    /**
     * Builds the user model that handleAnswer adds for a peer not yet in the conference.
     */
    protected abstract DefaultConferenceUser createConferenceUser(String userId, String device, UserInfo info);

    /**
     * Builds the user info for inviters and for answered peers.
     */
    protected abstract UserInfo createUserInfo(String name, String externalId, String avatarUrl);

    protected void setConference(@NonNull DefaultConference conference) {
        // The id is taken from the conference first, so the entry it is stored in is the one for
        // that conference.
        mConferenceId = conference.getConferenceId();

        ConferenceInformation information = getCurrentConferenceInformation();
        information.setConference(conference);
    }

    protected void setConferenceAlias(String alias) {
        // Needs a current conference; the alias is set on its model.
        DefaultConference conference = getConference();
        conference.setConferenceAlias(alias);
    }

    @Override
    protected EventBus getEventBus() {
        return mEventBus;
    }

    protected ConferenceListener getConferenceListener() {
        return mListener;
    }

    protected MediaSDK getMedia() {
        return media;
    }

    /**
     * Called before user model changes in muteUser, onUserLeft, updateConferenceParticipants and
     * the participant and quality handlers; the subclass decides what a transaction means.
     */
    protected abstract void startTransactionConferenceUser();

    /**
     * Paired with startTransactionConferenceUser after each of those changes.
     */
    protected abstract void commitTransactionConferenceUser();

    /**
     * Decides in invite whether the ids are sent only as external ids.
     */
    protected abstract boolean isSDK();

    /**
     * Posts a local SDP answer for peer to the current conference. It resolves with the code when
     * that code is 200; any other 2xx or a failure rejects with a
     * PromiseParticipantAddedErrorEventException holding the code or the handled error, and a
     * missing conference id rejects with NotInConferenceException.
     */
    protected Promise<Integer> answer(final String peer, final SdpMessage message) {
        return new Promise<>(new PromiseSolver<Integer>() {
            @Override
            public void onCall(@NonNull final Solver<Integer> solver) {
                try {
                    if (null == mConferenceId) {
                        throw new NotInConferenceException();
                    }

                    Log.d("SDKMEDIA", "answer: peer := " + peer + " message := " + message);

                    // Only the message's description is sent in this request.
                    Call<ResponseBody> call = mConferenceObservableProvider.answerConference(mConferenceId, peer, message.getDescription());
                    enqueue(call, new HttpCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(@NonNull ResponseBody object, @NonNull Response<ResponseBody> response) {
                            if (response.code() != 200) {
                                getTwig().i("Offer created for " + peer + " : KO");
                                try {
                                    ParticipantAddedErrorEvent event = new ParticipantAddedErrorEvent(response.code() + "");
                                    throw new PromiseParticipantAddedErrorEventException(event);
                                } catch (PromiseParticipantAddedErrorEventException exception) {
                                    solver.reject(exception);
                                }
                            } else {
                                getTwig().i("Offer created for " + peer + " : OK");
                                solver.resolve(response.code());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable e, @Nullable Response<ResponseBody> response) {
                            getTwig().e("Offer created for " + peer + " : KO");
                            try {
                                ParticipantAddedErrorEvent event = new ParticipantAddedErrorEvent(handleError(e));
                                throw new PromiseParticipantAddedErrorEventException(event);
                            } catch (PromiseParticipantAddedErrorEventException exception) {
                                solver.reject(exception);
                            }
                        }
                    });
                } catch (NotInConferenceException exception) {
                    solver.reject(exception);
                }
            }
        });
    }

    /**
     * Answers an offer pushed by the server. It builds the description and candidates, asks the
     * media for an answer, then adds or refreshes the peer in the conference model, places its
     * audio and posts the answer. Missing media rejects; later errors resolve false.
     */
    protected Promise<Boolean> handleAnswer(final OfferCreated offer) throws MediaEngineException {

        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                if (null == media) {
                    try {
                        throw new MediaEngineException("handleAnswer media is null");
                    } catch (MediaEngineException exception) {
                        solver.reject(exception);
                        return;
                    }
                }
                final String conferenceId = offer.getConferenceId();
                // An offer for another conference is only logged, and it is still answered.
                if (!conferenceId.equals(mConferenceId)) {
                    Log.d(TAG, "onCall: CONFERENCE IS NOT THE SAME ! ANSWER SHALL BE DISCARDED");
                }


                SdpDescription description = new SdpDescription(offer.getDescription().getType(), offer.getDescription().getSdp());
                final List<SdpCandidate> candidates = new ArrayList<>();

                for (OfferCandidate candidate : offer.getCandidates()) {
                    Log.d(TAG, "onCall: sdpcandidate " + candidate.getMid() + " " + candidate.getmLine());
                    candidates.add(new SdpCandidate(candidate.getMid(), Integer.parseInt(candidate.getmLine()), candidate.getSdp()));
                }

                final String userId = offer.getUserId();

                Log.d(TAG, "handleAnswer: offer := " + offer.getUserId() + " " + offer.getExternalId());
                Log.d("SDKMEDIA", "handleAnswer: " + offer.getUserId() + " " + offer.getExternalId() + " " + description.getSsrc());

                try {
                    // The master flag comes from the offer itself here, unlike createVideoAnswer.
                    media.createAnswerForPeer(userId, description.getSsrc(), description, candidates, offer.isMaster(), new PendingPeerCallback() {
                        @Override
                        public void onMessage(@Nullable SdpMessage message) {
                            try {
                                // If the id was cleared in the meantime, the offer's id becomes
                                // current again, so the model lookup below finds an entry.
                                if (null == mConferenceId) {
                                    Log.d(TAG, "onMessage: INVALID CONFERENCE ID WHEN OFFER IS RECEIVED");
                                    mConferenceId = offer.getConferenceId();
                                }

                                DefaultConference conference = getConference();

                                DefaultConferenceUser user = null;

                                // The last user in the list with the offer's id is taken; ids are
                                // compared case-sensitively here.
                                for (DefaultConferenceUser in_conf : conference.getConferenceUsers()) {
                                    if (null != in_conf.getUserId() && in_conf.getUserId().equals(offer.getUserId())) {
                                        user = in_conf;
                                    }
                                }

                                UserInfo infos;

                                // Offers whose user id contains one of three fixed digit markers
                                // get preset names and avatars; any other offer uses its own name,
                                // external id and avatar.
                                if (offer.getUserId().contains("11111")) {
                                    infos = createUserInfo("Julie", offer.getExternalId(), "https://avatars.example/demo/user_1.png");
                                } else if (offer.getUserId().contains("22222")) {
                                    infos = createUserInfo("Sophie", offer.getExternalId(), "https://avatars.example/demo/user_2.png");
                                } else if (offer.getUserId().contains("33333")) {
                                    infos = createUserInfo("Mike", offer.getExternalId(), "https://avatars.example/demo/user_3.png");
                                } else {
                                    infos = createUserInfo(offer.getName(), offer.getExternalId(), offer.getAvatarUrl());
                                }

                                // New peers are created through the subclass and added to the
                                // list; known peers have their info replaced.
                                if (null == user) {
                                    user = createConferenceUser(offer.getUserId(), offer.getDevice(), infos);
                                    conference.getConferenceUsers().add(user);
                                } else {
                                    user.setUserInfo(infos);
                                }

                                // Each answered peer's audio is placed at angle 0 and distance
                                // 0.5.
                                setUserPosition(offer.getUserId(), 0, 0.5);
                                answer(offer.getUserId(), message)
                                        .then(new PromiseExec<Integer, Object>() {
                                            @Override
                                            public void onCall(@Nullable Integer result, @NonNull Solver<Object> internal_solver) {
                                                Log.d(TAG, "onSuccess: " + result);
                                                solver.resolve(true);
                                            }
                                        })
                                        .error(new ErrorPromise() {
                                            @Override
                                            public void onError(Throwable error) {
                                                if (error instanceof PromiseParticipantAddedErrorEventException) {
                                                    mEventBus.post(((PromiseParticipantAddedErrorEventException) error).getEvent());
                                                } else {
                                                    error.printStackTrace();
                                                }

                                                solver.resolve(false);
                                            }
                                        });
                            } catch (Exception e) {
                                // Any exception while handling the answer resolves false; if it
                                // happens before the answer call, no answer is posted.
                                Log.d(TAG, "onMessage: unlockPeerOperation" + e.getMessage());
                                solver.resolve(false);
                            }
                        }
                    });
                } catch (MediaEngineException e) {
                    e.printStackTrace();
                    solver.reject(e);
                }
            }
        });
    }
    //endregion

    //region
    protected void safeUserManagementStarted() {

    }

    /**
     * Called after the inviter is stored; it is empty unless a subclass overrides it.
     */
    protected void safeUserManagementEnded() {

    }

    protected void safeConferenceManagementStarted() {

    }

    protected void safeConferenceManagementEnded() {

    }

    protected DefaultConferenceUser updateConferenceParticipants(String userId, ConferenceUserStatus status) {
        // Returns null and changes nothing when the user is not in the model.
        DefaultConferenceUser user = findUserById(userId);
        final DefaultConference conference = getConference();

        if (user != null) {
            startTransactionConferenceUser();
            // The user is marked as owner when the conference has no owner profile, or when the
            // owner's id equals the user's profile id; the status becomes the given one and the
            // quality becomes the ULTRA_HIGH string.
            user.setIsOwner(null == conference.getOwnerProfile() || conference.getOwnerProfile().getUserId().equals(user.getProfile().getUserId()))
                    .setConferenceStatus(status)
                    .setQuality(ConferenceQuality.ULTRA_HIGH.stringValue());

            commitTransactionConferenceUser();

            return user;
        }

        return null;
    }


    /**
     * Init the media engine and request the audio focus
     */
    protected void initMedia() {
        // The context and own user id are passed to Validate.notNull before any media is created.
        Validate.notNull(mContext, "mContext");
        Validate.notNull(CalvofenPreferences.id(), "user id");

        // Media is created only once; calling this while media exists does nothing.
        if (media == null) {
            try {
                // Video starts on only if isVideoOn is already set, and the microphone flag
                // follows the current permission.
                media = new MediaSDK(
                        context,
                        CalvofenPreferences.id(),
                        mediaStreamListener,
                        isVideoOn(),
                        Validate.hasMicrophonePermissions(context)
                );

                // Speaker mode and audio focus are set only when media was newly created.
                getAudioService().setSpeakerMode(isDefaultOnSpeaker);
                getAudioService().requestAudioFocus();

                if (!Validate.hasMicrophonePermissions(context)) {
                    getTwig().i("the app does not seem to have mic permission, disabling mic");
                    // Without microphone permission the new media is muted at once and a refusal
                    // event is posted.
                    mute(true); //considering the user is muted
                    //even if he's not trying to be muted afterwards if he doesn't have the permission.

                    getEventBus().post(new PermissionRefusedEvent(PermissionRefusedEvent.Permission.MICROPHONE));
                }
            } catch (MediaEngineException e) {
                // A creation failure is logged and media stays null, so later calls take their
                // no-media path.
                getTwig().e(e);
            }
        }
    }

    protected void closeMedia() {
        if (media != null) {
            // Each known peer is removed from the media before it stops; errors in that loop are
            // logged so that the stop still happens.
            Conference conference = getConference();
            try {
                if (null != conference) {
                    for (DefaultConferenceUser user : conference.getConferenceUsers()) {
                        if (null != user && null != user.getUserId())
                            media.removePeer(user.getUserId());
                    }
                }
            } catch (Exception ex) {
                mTwig.e(ex);
            }

            // Audio focus is given up before the media stops.
            getAudioService().abandonAudioFocusRequest();

            media.stop();
            // Clearing media sends every media-dependent method down its null path.
            media = null;
            getTwig().i("Microphone value restored to true");
            // The video and listener flags reset only when media existed; the screen share and
            // recording flags are not touched here.
            isVideoOn = false;
            mTwig.i("Video value restored to false");
            isListenerMode = false;
            getTwig().i("Listener mode set back to false");

        }

        getTwig().i("Media closed");

        // The conference state is left even when media was already null.
        setIsInConference(false);
        mConferenceId = null;
    }
    //endregion

    @Nullable
    private TimeoutRunnable timeoutRunnable = null;

    //region tools
    private void removeTimeoutCallbacks() {
        // The runnable is marked canceled as well as removed from handler, and the field keeps it,
        // so a later isTriggered check still sees the last timer.
        if (null != timeoutRunnable) {
            timeoutRunnable.setCanceled(true);
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private void sendTimeoutCallbacks() {
        // -1 disables the timer. Otherwise a new TimeoutRunnable gets this service, the logger,
        // the bus and the delay, and is posted on handler to run after mTimeOutTimer.
        if (mTimeOutTimer != -1) {
            timeoutRunnable = new TimeoutRunnable(this, getTwig(), mEventBus, mTimeOutTimer);
            getTwig().i("scheduling timer to leave the conference in " + mTimeOutTimer);
            handler.postDelayed(timeoutRunnable, mTimeOutTimer);
        }
    }

    /**
     * Receives stream and ICE events from the media. Map and model updates are handed to
     * postOnMainThread, while candidates are sent from the calling thread.
     */
    private MediaEngine.StreamListener mediaStreamListener = new MediaEngine.StreamListener() {
        @Override
        public void onStreamUpdated(final String peer, final MediaStream stream) {
            Log.d(TAG, "onStreamUpdated: screen for peer " + peer);
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getTwig().i("Conference user updated with id: " + peer + " checking... (ours is " + CalvofenPreferences.id());
                    getTwig().i("stream updated having video ? " + (stream.videoTracks().size() > 0) + " screenshare := " + stream.isScreenShare());

                    // Screen share streams and regular streams are kept apart, keyed by peer id.
                    if (stream.isScreenShare()) {
                        mapOfScreenShareStreams.put(peer, stream);
                    } else {
                        mapOfStreams.put(peer, stream);
                    }

                    // An update event is posted only for a peer already in the model.
                    DefaultConferenceUser user = findUserById(peer);
                    if (user != null) {
                        getTwig().i("Conference user updated with id: " + user.getUserId());

                        mEventBus.post(new ConferenceUserUpdatedEvent(user, stream));
                    }
                }
            });
        }

        @Override
        public void onScreenStreamAdded(final String peer, final MediaStream stream) {
            Log.d(TAG, "onScreenStreamAdded: screen for peer " + peer);
            getTwig().i("(for ScreenShare) Conference user updated with id: " + peer + " checking... (ours is " + CalvofenPreferences.id());
            getTwig().i("screenshare stream updated having video ? " + stream.videoTracks().size() + " :: has stream inside ? " + (stream.videoTracks().size() > 0));

            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The stream is stored before the event, so a listener reading
                    // getMapOfScreenShareStreams finds it.
                    mapOfScreenShareStreams.put(peer, stream);
                    mEventBus.post(new ScreenStreamAddedEvent(peer, stream));
                }
            });
        }

        @Override
        public void onScreenStreamRemoved(final String peer) {
            getTwig().i("Screen share stream removed: " + peer);

            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The entry is removed before the event, so listeners no longer find it.
                    mapOfScreenShareStreams.remove(peer);
                    mEventBus.post(new ScreenStreamRemovedEvent(peer));
                }
            });
        }

        @Override
        public void onIceCandidateDiscovered(String peer, SdpCandidate[] candidates) {
            // Candidates found after the conference id is cleared are dropped.
            if (null == getConferenceId()) {
                return;
            }

            // Sent with call.enqueue directly rather than the enqueue helper, so the outcome is
            // only logged.
            final Call<ResponseBody> call = mConferenceObservableProvider.candidates(getConferenceId(), peer, new CandidatesPush(candidates));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    //ignore for the moment
                    Log.d(TAG, "onResponse: Candidates sent ");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        @Override
        public void onStreamAdded(final String peer, final MediaStream stream) {
            Log.d(TAG, "onStreamAdded: screen for peer " + peer);
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getTwig().i("New conference user joined with id: " + peer + " checking... (ours is " + CalvofenPreferences.id());

                    mapOfStreams.put(peer, stream);

                    // A new stream marks its peer ON_AIR; a peer missing from the model gets no
                    // event, though its stream is still stored.
                    DefaultConferenceUser user = updateConferenceParticipants(peer, ConferenceUserStatus.ON_AIR);

                    if (user != null) {
                        getTwig().i("New conference user joined with id: " + user.getUserId());

                        //another user joined, the call timeout is no longer needed
                        if (!peer.equalsIgnoreCase(CalvofenPreferences.id()) && mTimeOutTimer != -1) {
                            mTwig.i("Cancelling timeout timer");
                            removeTimeoutCallbacks();
                        }

                        mEventBus.post(new ConferenceUserJoinedEvent(user, stream));
                    }
                }
            });
        }

        @Override
        public void onStreamRemoved(final String peer) {
            Log.d(TAG, "onStreamRemoved: OnStreamRemoved");
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A removed stream is handled as the peer leaving.
                    onUserLeft(peer);
                }
            });
        }

        @Override
        public void onShutdown() {
        }
    };

    private void onUserLeft(@NonNull String peer) {
        // Marks the user LEFT, removes it from the conference list, drops both of its streams and
        // posts ConferenceUserLeftEvent; unknown peers are ignored.
        DefaultConferenceUser user = findUserById(peer);
        if (user != null) {
            startTransactionConferenceUser();
            user.setConferenceStatus(ConferenceUserStatus.LEFT);
            if (getConferenceUsers().contains(user)) {
                getConferenceUsers().remove(user);
            }
            getTwig().i("Conference user left with id: " + user.getUserId());

            commitTransactionConferenceUser();

            if (mapOfStreams.containsKey(user.getUserId())) {
                mapOfStreams.remove(user.getUserId());
            }

            if (mapOfScreenShareStreams.containsKey(user.getUserId())) {
                mapOfScreenShareStreams.remove(user.getUserId());
            }

            mEventBus.post(new ConferenceUserLeftEvent(user));
        }
    }


    protected CalvofenSdkTemplate getCalvofenSDK() {
        return mSDK;
    }

    /**
     * Enable user's stats
     *
     * @param stats true to enable the stats
     */
    public void setStatEnabled(boolean stats) {
        // Read only by join, when the create request is built.
        mEnableStats = stats;
    }

    private AudioService getAudioService() {
        return getCalvofenSDK().getAudioService();
    }

    private void createOrSetConferenceWithParams(@NonNull String conferenceId, @Nullable String conferenceAlias) {
        // The id must be set first, because the model is fetched through the current id, so the
        // entry for the new id is the one updated. A null alias overwrites any alias stored
        // before.
        mConferenceId = conferenceId;

        Log.d(TAG, "createOrSetConferenceWithParams: set conference id := " + mConferenceId);

        DefaultConference conference = getCurrentConferenceInformation().getConference();
        conference.setConferenceId(mConferenceId);
        conference.setConferenceAlias(conferenceAlias);
    }

    @Nullable
    private ConferenceInformation getCurrentConferenceInformation() {
        return getConferenceInformation(mConferenceId);
    }

    private ConferenceInformation getConferenceInformation(@Nullable String conferenceId) {
        // A null id gives null, so every lookup through the current id returns null outside a
        // conference.
        if (null == conferenceId) {
            Log.d(TAG, "getConferenceInformation: CAN NOT GET CONFERENCE INFORMATION");
            return null;
        }

        return mConferenceInformationHolder.getInformation(conferenceId);
    }

    private <T> void enqueue(Call<T> call, final HttpCallback<T> callback) {
        // Routes Retrofit results. A successful code (200 to 299) with a non-null body goes to
        // onSuccess; anything else, such as a 404 or a 204 with no body, goes to onFailure with
        // the result of HttpException.throwResponse and the response; a transport error gives
        // onFailure with a null response.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && null != response.body()) {
                    callback.onSuccess(response.body(), response);
                } else {
                    callback.onFailure(HttpException.throwResponse(response), response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t, null);
            }
        });
    }

    /**
     * The callback type used by enqueue: onSuccess always receives a non-null body from a 2xx
     * response, and onFailure receives a throwable plus the response when one arrived.
     */
    private interface HttpCallback<T> {
        void onSuccess(@NonNull T object, @NonNull Response<T> response);

        void onFailure(@NonNull Throwable throwable, @Nullable Response<T> response);
    }
}
