package calvofen.com.sdk.json;

/**
 * Answer to a request of the screen share stopped: the new offer for the user's media.
 */
public class StopScreenSharingResponse extends OfferResponse {
}
