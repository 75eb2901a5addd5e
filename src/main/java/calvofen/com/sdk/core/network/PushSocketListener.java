/*
 * Turns each text frame of the push WebSocket into an event object and posts it on the default
 * EventBus. onMessage parses the text into a tree, and decode picks the target class from the
 * "type" string and converts the "event" subtree with the same mapper. Most types are wrapped in
 * an event class, while three are decoded straight into the posted class. Malformed messages and
 * socket failures are only logged through the Twig.
 */
package calvofen.com.sdk.core.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import calvofen.com.sdk.events.success.ConferenceDestroyedPushEvent;
import calvofen.com.sdk.events.success.ConferenceEndedEvent;
import calvofen.com.sdk.events.success.ConferenceStatsEvent;
import calvofen.com.sdk.events.success.ConferenceUpdatedEvent;
import calvofen.com.sdk.events.success.ConferenceUserAddedEvent;
import calvofen.com.sdk.events.success.InvitationReceived;
import calvofen.com.sdk.events.success.OfferCreatedEvent;
import calvofen.com.sdk.events.success.OwnConferenceStartedEvent;
import calvofen.com.sdk.events.success.ParticipantAddedEvent;
import calvofen.com.sdk.events.success.ParticipantUpdatedEvent;
import calvofen.com.sdk.events.success.QualityUpdatedEvent;
import calvofen.com.sdk.events.success.RecordingStatusUpdate;
import calvofen.com.sdk.events.success.RenegociationEndedEvent;
import calvofen.com.sdk.events.success.RenegociationUpdate;
import calvofen.com.sdk.json.ConferenceDestroyedPush;
import calvofen.com.sdk.json.ConferenceEnded;
import calvofen.com.sdk.json.ConferenceQualityUpdated;
import calvofen.com.sdk.json.ConferenceStats;
import calvofen.com.sdk.json.ConferenceUserAdded;
import calvofen.com.sdk.json.InvitationReceivedEvent;
import calvofen.com.sdk.json.OfferCreated;
import calvofen.com.sdk.json.RecordingStatusUpdateEvent;
import calvofen.com.sdk.models.impl.DefaultConference;
import calvofen.com.sdk.utils.Twig;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Receives the server's pushes. Each message is one JSON object: "type" names the push and "event"
 * holds its content, which is posted on the event bus in the event that its handler takes. Unknown
 * types are ignored.
 */
public class PushSocketListener extends WebSocketListener {
    /**
     * Unknown properties are skipped, so extra fields in a push do not make decoding fail.
     */
    private final ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private final Twig twig;

    public PushSocketListener(Twig twig) {
        this.twig = twig;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            // Invalid JSON makes readTree throw a JsonProcessingException, an IOException caught
            // below.
            Object event = decode(mapper.readTree(text));
            // decode gives null for unknown types, and then nothing is posted.
            if (null != event) {
                // Posted on the thread that delivers the socket's messages; subscribers that need
                // the main thread must ask for it in their thread mode.
                EventBus.getDefault().post(event);
            }
        } catch (IOException e) {
            twig.e(e);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        twig.e(t);
    }

    private Object decode(JsonNode push) throws IOException {
        // path never gives null: a missing "event" becomes a missing node, which is still handed
        // to read.
        JsonNode content = push.path("event");
        // A missing "type" reads as an empty string and falls to the default case, as does an
        // unlisted one such as {"type":"Ping"}.
        switch (push.path("type").asText()) {
            case "InvitationReceived":
                return new InvitationReceived(read(content, InvitationReceivedEvent.class));
            case "OfferCreatedEvent":
                return new OfferCreatedEvent(read(content, OfferCreated.class));
            case "ConferenceUserAddedEvent":
                return new ConferenceUserAddedEvent(read(content, ConferenceUserAdded.class));
            case "ParticipantUpdatedEvent":
                // This case, the next one and ConferenceUpdatedEvent decode the content directly
                // into the posted class, with no wrapper event.
                return read(content, ParticipantUpdatedEvent.class);
            case "ParticipantAddedEvent":
                return read(content, ParticipantAddedEvent.class);
            case "ConferenceDestroyedPushEvent":
                return new ConferenceDestroyedPushEvent(read(content, ConferenceDestroyedPush.class));
            case "ConferenceEndedEvent":
                return new ConferenceEndedEvent(read(content, ConferenceEnded.class));
            case "QualityUpdatedEvent":
                return new QualityUpdatedEvent(read(content, ConferenceQualityUpdated.class));
            case "RecordingStatusUpdate":
                return new RecordingStatusUpdate(read(content, RecordingStatusUpdateEvent.class));
            case "ConferenceStatsEvent":
                return new ConferenceStatsEvent(read(content, ConferenceStats.class));
            case "OwnConferenceStartedEvent":
                return new OwnConferenceStartedEvent(read(content, DefaultConference.class));
            case "RenegociationUpdate":
                return new RenegociationUpdate(read(content, RenegociationEndedEvent.class));
            case "ConferenceUpdatedEvent":
                return read(content, ConferenceUpdatedEvent.class);
            default:
                return null;
        }
    }

    /**
     * treeToValue throws a JsonProcessingException when the content does not fit the class; it
     * reaches the catch in onMessage, and the message is only logged.
     */
    private <E> E read(JsonNode content, Class<E> type) throws IOException {
        return mapper.treeToValue(content, type);
    }
}
