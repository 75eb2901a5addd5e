package calvofen.com.sdk.events.success;

/**
 * The conference was left; it tells how many users remain in it.
 */
public class ConferenceLeftSuccessEvent {
    private final int leftInConference;

    public ConferenceLeftSuccessEvent(int leftInConference) {
        this.leftInConference = leftInConference;
    }

    public int getLeftInConference() {
        return leftInConference;
    }
}
