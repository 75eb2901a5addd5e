package calvofen.com.sdk.events.success;

/**
 * An invitation came in; the application's incoming-call activity was started when it names one.
 */
public class IncomingCallEvent {
}
