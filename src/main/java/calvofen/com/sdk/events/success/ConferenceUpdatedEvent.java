package calvofen.com.sdk.events.success;

/**
 * Push: the media server updated the conference.
 */
public class ConferenceUpdatedEvent {
}
