package calvofen.com.sdk.json;

/**
 * Answer to a request of the video started: the new offer for the user's media.
 */
public class StartVideoResponse extends OfferResponse {
}
