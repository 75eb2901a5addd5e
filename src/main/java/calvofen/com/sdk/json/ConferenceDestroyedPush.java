package calvofen.com.sdk.json;

/**
 * Push: a conference was destroyed, which ends it too.
 */
public class ConferenceDestroyedPush extends ConferenceEnded {
}
