package calvofen.com.sdk.utils;

/**
 * Marks what listens to a conference: the SDK and its conference service.
 */
public interface ConferenceListener {
}
