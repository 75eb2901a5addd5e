/*
 * The class never assigns its fields, so each stays null until something outside fills it.
 */
package calvofen.com.sdk.events.success;

/**
 * What the media server tells of an ended renegotiation.
 */
public class RenegociationEndedEvent {
    private String conferenceId;
    private String type;
    /**
     * Boolean rather than boolean, so an absent value reads as null, not false; check for null
     * before unboxing either flag.
     */
    private Boolean answerReceived;
    private Boolean offerSent;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getType() {
        return type;
    }

    public Boolean getAnswerReceived() {
        return answerReceived;
    }

    public Boolean getOfferSent() {
        return offerSent;
    }
}
