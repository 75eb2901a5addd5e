package calvofen.com.sdk.models;

/**
 * Further answer of the server that may come with a created conference.
 */
public class NormalConferenceResponse {
}
