package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.json.InvitationReceivedEvent;

/**
 * Push: the user is invited to a conference.
 */
public class InvitationReceived extends WrappedEvent<InvitationReceivedEvent> {
    public InvitationReceived(InvitationReceivedEvent event) {
        super(event);
    }
}
