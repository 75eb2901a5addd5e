package calvofen.com.sdk.json;

/**
 * Answer to a request of the screen share started: the new offer for the user's media.
 */
public class StartScreenSharingResponse extends OfferResponse {
}
