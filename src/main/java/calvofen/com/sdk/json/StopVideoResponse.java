package calvofen.com.sdk.json;

/**
 * Answer to a request of the video stopped: the new offer for the user's media.
 */
public class StopVideoResponse extends OfferResponse {
}
