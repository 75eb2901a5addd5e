/*
 * Stand-in for the conference server, which can not be had here: one small program on okhttp's
 * MockWebServer (HTTP and the push socket on loopback), with all its state in memory. It serves
 * every call of the SDK's REST interfaces: the application's tokens, the users, their conferences,
 * participants, invitations, history, recording, replay, subscriptions, media offers and answers.
 * It pushes what the server pushes on each user's socket, and relays, as it is, a push given to it
 * for one user (what a media server would send).
 *
 * Started by the README command, or in-process by the tests.
 */
package calvofen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ConferenceServer extends Dispatcher {
    /** The port that the SDK's setting connectionManagerPort names. */
    public static final int PORT = 18480;

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String ON_AIR = "ON_AIR", CONNECTING = "CONNECTING", LEFT = "LEFT", DECLINE = "DECLINE";

    public static class User {
        public final String id, externalId;
        String name, avatarUrl, userToken, jwt;
        WebSocket socket;
        final List<String> pending = new ArrayList<>();

        User(String id, String externalId, String name) {
            this.id = id;
            this.externalId = externalId;
            this.name = name;
        }
    }

    private static class Conference {
        final String id, alias;
        final boolean replay;
        final Map<String, String> participants = new LinkedHashMap<>();
        final ArrayNode history = JSON.createArrayNode();
        final Set<String> subscribers = new HashSet<>(), callSubscribers = new HashSet<>(), media = new HashSet<>();
        String recorder;
        boolean recorded, ended;

        Conference(String id, String alias, boolean replay) {
            this.id = id;
            this.alias = null != alias ? alias : id;
            this.replay = replay;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final String credentials;
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Conference> conferences = new HashMap<>();
    private final List<User> demoUsers = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();

    public ConferenceServer(String appId, String password) {
        credentials = "Basic " + Base64.getEncoder().encodeToString((appId + ":" + password).getBytes(StandardCharsets.UTF_8));
        for (String id : new String[]{"11111", "22222", "33333"}) {
            User demo = new User("demo-" + id, "demo-" + id, "Demo " + id);
            users.put(demo.id, demo);
            demoUsers.add(demo);
        }
        server.setDispatcher(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: ConferenceServer <app id> <password> [port]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : PORT;
        new ConferenceServer(args[0], args[1]).start(port);
        System.out.println("Conference server stand-in on http://localhost:" + port + " for app id " + args[0]);
        Thread.currentThread().join();
    }

    public void start(int port) throws IOException {
        server.start(port);
    }

    /** Revokes every token of the application, as an administrator would. */
    public synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** The user of that external id, created when the server does not know it yet. */
    public synchronized User user(String externalId) {
        for (User user : users.values()) {
            if (externalId.equals(user.externalId)) return user;
        }
        User user = new User("user-" + UUID.randomUUID(), externalId, externalId);
        users.put(user.id, user);
        return user;
    }

    /** The paths of the requests received, in their order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** Relays a push, as it is, to the user of that id. */
    public synchronized void push(String userId, String message) {
        send(users.get(userId), message);
    }

    /** Pushes go out on the user's socket; while it has none they wait for the next one. */
    private void send(User user, String message) {
        if (null != user.socket) user.socket.send(message);
        else user.pending.add(message);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            paths.add(path);
            String body = request.getBody().readUtf8();
            List<String> authorization = request.getHeaders().values("Authorization");

            if (path.startsWith("/oauth2/")) return token(path, authorization, JSON.readTree(body));
            User user = byJwt(request.getHeader("X-Token"));
            if (path.equals("/v1/socket")) return null == user ? error(403, "Unknown user") : socket(user);
            if (!hasValidBearer(authorization)) return error(401, "Invalid or expired access token");
            if (path.equals("/v1/identify")) return identify(JSON.readTree(body));
            if (path.equals("/v1/logout")) return logout(request.getRequestUrl().queryParameter("token"));
            if (null == user) return error(403, "Unknown user");
            return call(user, path, body);
        } catch (IOException e) {
            return error(400, e.getMessage());
        }
    }

    /**
     * A call of the conference REST interface, as that user. Tests use it for the other users of a
     * conference.
     */
    public synchronized MockResponse call(User user, String path, String json) throws IOException {
        JsonNode body = JSON.readTree(json);
        String[] parts = path.substring(1).split("/");
        if (parts.length < 2 || !parts[1].equals("conferences")) return error(404, "No such call " + path);
        if (parts.length == 2) return create(user, body.path("conferenceAlias").textValue());
        if (parts.length == 3 && parts[2].equals("demo")) return demo(user);
        Conference conference = conferences.get(parts[2]);
        if (null == conference) return error(404, "No conference " + parts[2]);
        if (parts.length == 7 && parts[3].equals("users")) return media(user, conference, parts[4], parts[5], parts[6].equals("start"));
        if (parts.length == 6 && parts[3].equals("peers")) return negotiation(user, conference, parts[4], parts[5], body);
        String action = String.join("/", Arrays.asList(parts).subList(3, parts.length));
        switch (action) {
            case "join":
                return join(user, conference);
            case "leave":
                return leave(user, conference);
            case "decline":
                return decline(user, conference);
            case "invite":
                return invite(user, conference, body);
            case "replay":
                return replay(user, conference, body.path("offset").asLong());
            case "recording/start":
            case "recording/stop":
                return recording(user, conference, action.endsWith("start"));
            case "status":
                return json(status(conference));
            case "history":
                return json(conference.history);
            case "subscribe":
                conference.subscribers.add(user.id);
                return json(obj("conferenceId", conference.id));
            case "unsubscribe":
                return conference.subscribers.remove(user.id) ? json(obj()) : error(404, "Not subscribed");
            case "call/subscribe":
                conference.callSubscribers.add(user.id);
                return json(obj("conferenceId", conference.id));
            case "call/unsubscribe":
                return conference.callSubscribers.remove(user.id) ? json(obj()) : error(404, "Not subscribed");
            case "broadcast":
                if (!isOnAir(conference, user)) return error(403, "Not in the conference");
                log(conference, user, "BROADCAST").put("message", body.path("message").asText());
                return json(obj());
            default:
                return error(404, "No such call " + path);
        }
    }

    private MockResponse token(String path, List<String> authorization, JsonNode body) {
        // Refused credentials get 400, as OAuth allows: a 401 would send the SDK's authenticator
        // into asking for a token again, from inside its own token request.
        if (!authorization.contains(credentials)) return error(400, "invalid_client");
        if (path.equals("/oauth2/refresh")) {
            String access = refreshTokens.remove(body.path("refresh_token").asText());
            if (null == access) return error(400, "invalid_grant");
            accessTokens.remove(access);
        } else if (!"client_credentials".equals(body.path("grant_type").asText())) {
            return error(400, "unsupported_grant_type");
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.put(refresh, access);
        return json(obj("access_token", access, "refresh_token", refresh, "token_type", "bearer"));
    }

    private boolean hasValidBearer(List<String> authorization) {
        boolean found = false;
        for (String value : authorization) {
            if (value.toLowerCase().startsWith("bearer ")) {
                if (!accessTokens.contains(value.substring(7))) return false;
                found = true;
            }
        }
        return found;
    }

    private User byJwt(String jwt) {
        for (User user : users.values()) {
            if (null != jwt && jwt.equals(user.jwt)) return user;
        }
        return null;
    }

    private MockResponse identify(JsonNode info) {
        String externalId = info.path("externalId").textValue();
        if (null == externalId) return error(400, "An external id is required");
        User user = user(externalId);
        if (info.hasNonNull("name")) user.name = info.get("name").asText();
        user.avatarUrl = info.path("avatarUrl").textValue();
        user.userToken = UUID.randomUUID().toString();
        user.jwt = "jwt." + UUID.randomUUID();
        return json(obj("id", user.id, "userToken", user.userToken, "jwtUserToken", user.jwt))
                .addHeader("Set-Cookie", "calvofen_session=" + user.userToken + "; Path=/");
    }

    private MockResponse logout(String token) {
        for (User user : users.values()) {
            if (null != token && token.equals(user.userToken)) {
                user.userToken = null;
                user.jwt = null;
                if (null != user.socket) user.socket.close(1000, "Logged out");
                return json(obj());
            }
        }
        return error(404, "Unknown user token");
    }

    private MockResponse socket(final User user) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                synchronized (ConferenceServer.this) {
                    user.socket = webSocket;
                    for (String message : user.pending) webSocket.send(message);
                    user.pending.clear();
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                synchronized (ConferenceServer.this) {
                    if (user.socket == webSocket) user.socket = null;
                }
            }
        });
    }

    private MockResponse create(User user, String alias) {
        for (Conference conference : conferences.values()) {
            if (!conference.ended && !conference.replay && conference.alias.equals(alias)) return created(conference);
        }
        Conference conference = newConference(alias, false);
        log(conference, user, "CREATED");
        return created(conference);
    }

    private MockResponse demo(User user) {
        Conference conference = newConference(null, false);
        log(conference, user, "CREATED");
        for (User demo : demoUsers) conference.participants.put(demo.id, ON_AIR);
        return created(conference);
    }

    private Conference newConference(String alias, boolean replay) {
        Conference conference = new Conference("conf-" + UUID.randomUUID(), alias, replay);
        conferences.put(conference.id, conference);
        return conference;
    }

    private MockResponse created(Conference conference) {
        return json(obj("confId", conference.id, "confAlias", conference.alias));
    }

    /**
     * On a join, the joiner gets the offer of its own media, then the joiner and those present get
     * each other's offers, and those present learn of the joiner.
     */
    private MockResponse join(User user, Conference conference) {
        if (conference.ended) return error(409, "The conference has ended");
        ArrayNode participants = JSON.createArrayNode();
        send(user, "OfferCreatedEvent", offer(conference, user, true));
        for (User present : present(conference)) {
            if (present == user) continue;
            participants.add(obj("userId", present.id, "externalId", present.externalId));
            send(user, "OfferCreatedEvent", offer(conference, present, false));
            send(present, "OfferCreatedEvent", offer(conference, user, false));
            send(present, "ConferenceUserAddedEvent", obj("conferenceId", conference.id, "userId", user.id,
                    "name", user.name, "externalId", user.externalId, "avatarUrl", user.avatarUrl, "status", ON_AIR));
        }
        conference.participants.put(user.id, ON_AIR);
        log(conference, user, "JOINED");
        return json(obj("conferenceId", conference.id, "conferenceAlias", conference.alias, "participants", participants));
    }

    /** The conference ends when the last user who is not a demo user leaves it. */
    private MockResponse leave(User user, Conference conference) {
        if (!isOnAir(conference, user)) return error(403, "Not in the conference");
        updateParticipant(user, conference, LEFT);
        for (User present : present(conference)) {
            if (!demoUsers.contains(present)) return json(obj());
        }
        conference.ended = true;
        conference.recorder = null;
        for (String id : conference.participants.keySet()) conference.participants.put(id, LEFT);
        log(conference, user, "ENDED");
        for (User listener : listeners(conference, true)) send(listener, "ConferenceEndedEvent", obj("conferenceId", conference.id));
        return json(obj());
    }

    private MockResponse decline(User user, Conference conference) {
        if (!CONNECTING.equals(conference.participants.get(user.id))) return error(403, "Not invited");
        updateParticipant(user, conference, DECLINE);
        return json(obj());
    }

    private void updateParticipant(User user, Conference conference, String status) {
        conference.participants.put(user.id, status);
        log(conference, user, status);
        for (User listener : listeners(conference, false)) {
            send(listener, "ParticipantUpdatedEvent", obj("userId", user.id, "status", status, "confId", conference.id));
        }
    }

    private MockResponse invite(User inviter, Conference conference, JsonNode invitation) {
        if (!isOnAir(conference, inviter)) return error(403, "Not in the conference");
        List<User> invited = new ArrayList<>();
        for (JsonNode id : invitation.path("externalIds")) invited.add(user(id.asText()));
        for (JsonNode id : invitation.path("calvofenIds")) {
            if (users.containsKey(id.asText())) invited.add(users.get(id.asText()));
        }
        ArrayNode ids = JSON.createArrayNode();
        for (User user : invited) ids.add(user.id);
        for (User user : invited) {
            if (isOnAir(conference, user)) continue;
            conference.participants.put(user.id, CONNECTING);
            log(conference, user, "INVITED");
            send(user, "InvitationReceived", obj("conferenceId", conference.id, "userId", inviter.id,
                    "conference", obj("conferenceId", conference.id, "conferenceAlias", conference.alias, "conferenceType", 0),
                    "inviter", obj("userId", inviter.id, "externalId", inviter.externalId, "nickName", inviter.name,
                            "externalAvatarUrl", inviter.avatarUrl),
                    "invitations", ids));
        }
        return json(obj());
    }

    private MockResponse replay(User user, Conference recorded, long offset) {
        if (!recorded.recorded) return error(404, "The conference has no recording");
        if (offset < 0) return error(400, "The offset must not be negative");
        Conference replay = newConference(recorded.alias, true);
        log(replay, user, "REPLAY").put("replayOf", recorded.id).put("offset", offset);
        return json(obj("conferenceId", replay.id));
    }

    private MockResponse recording(User user, Conference conference, boolean start) {
        if (!isOnAir(conference, user)) return error(403, "Not in the conference");
        if (start == (null != conference.recorder)) return error(409, start ? "Already recording" : "Not recording");
        conference.recorder = start ? user.id : null;
        conference.recorded = true;
        String status = start ? "RECORDING" : "NOT_RECORDING";
        long now = log(conference, user, status).path("timestamp").asLong();
        for (User listener : listeners(conference, false)) {
            send(listener, "RecordingStatusUpdate", obj("conferenceId", conference.id, "userId", user.id,
                    "recordingStatus", status, "timeStamp", now));
        }
        return json(obj());
    }

    private ObjectNode status(Conference conference) {
        ArrayNode users = JSON.createArrayNode();
        for (Map.Entry<String, String> participant : conference.participants.entrySet()) {
            User user = this.users.get(participant.getKey());
            users.add(obj("userId", user.id, "status", participant.getValue(),
                    "userInfo", obj("name", user.name, "externalId", user.externalId, "avatarUrl", user.avatarUrl)));
        }
        return obj("conferenceId", conference.id, "conferenceAlias", conference.alias,
                "type", conference.replay ? "REPLAY" : "CONFERENCE", "conferenceUsers", users);
    }

    /** Starts or stops a user's video or screen share: the user gets the new offer of its media, the others too. */
    private MockResponse media(User user, Conference conference, String userId, String kind, boolean start) {
        if (!user.id.equals(userId) || !isOnAir(conference, user)) return error(403, "Not in the conference");
        if (start) conference.media.add(user.id + kind);
        else conference.media.remove(user.id + kind);
        log(conference, user, kind.toUpperCase() + (start ? "_STARTED" : "_STOPPED"));
        for (User present : present(conference)) {
            if (present != user) send(present, "OfferCreatedEvent", offer(conference, user, false));
        }
        return json(offer(conference, user, true));
    }

    /**
     * The answer's description and the candidates are only checked for type and logged with the
     * peer. Unlike a media server, they are never applied or relayed, so any SDP in an answer of
     * type answer is accepted.
     */
    private MockResponse negotiation(User user, Conference conference, String peer, String what, JsonNode body) {
        if (!what.equals("answer") && !what.equals("candidates")) return error(404, "No such call " + what);
        if (what.equals("answer") && !"answer".equals(body.path("type").asText())) return error(400, "Not an answer");
        log(conference, user, what.toUpperCase()).put("peer", peer);
        return json(obj());
    }

    private ObjectNode offer(Conference conference, User peer, boolean master) {
        long ssrc = Math.abs(peer.id.hashCode());
        String sdp = "v=0\r\no=- " + ssrc + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=ssrc:" + ssrc + "\r\n";
        if (conference.media.contains(peer.id + "video") || conference.media.contains(peer.id + "screenshare")) {
            sdp += "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=ssrc:" + (ssrc + 1) + "\r\n";
        }
        ArrayNode candidates = JSON.createArrayNode().add(obj("mid", "audio", "mLine", "0",
                "sdp", "candidate:1 1 udp 2122260223 127.0.0.1 " + server.getPort() + " typ host"));
        return obj("conferenceId", conference.id, "userId", peer.id, "externalId", peer.externalId, "name", peer.name,
                "avatarUrl", peer.avatarUrl, "device", "ANDROID", "master", master,
                "description", obj("type", "offer", "sdp", sdp), "candidates", candidates);
    }

    private boolean isOnAir(Conference conference, User user) {
        return ON_AIR.equals(conference.participants.get(user.id));
    }

    private List<User> present(Conference conference) {
        List<User> present = new ArrayList<>();
        for (Map.Entry<String, String> participant : conference.participants.entrySet()) {
            if (ON_AIR.equals(participant.getValue())) present.add(users.get(participant.getKey()));
        }
        return present;
    }

    /** Who hears of the conference's events: those present (or every participant), and its subscribers. */
    private Set<User> listeners(Conference conference, boolean everyParticipant) {
        Set<User> listeners = new HashSet<>(everyParticipant ? idsToUsers(conference.participants.keySet()) : present(conference));
        listeners.addAll(idsToUsers(conference.subscribers));
        return listeners;
    }

    private List<User> idsToUsers(Set<String> ids) {
        List<User> list = new ArrayList<>();
        for (String id : ids) list.add(users.get(id));
        return list;
    }

    private ObjectNode log(Conference conference, User user, String type) {
        ObjectNode entry = obj("conferenceId", conference.id, "userId", user.id, "type", type, "timestamp", System.currentTimeMillis());
        conference.history.add(entry);
        return entry;
    }

    private void send(User user, String type, ObjectNode event) {
        send(user, obj("type", type, "event", event).toString());
    }

    private static ObjectNode obj(Object... pairs) {
        ObjectNode node = JSON.createObjectNode();
        for (int i = 0; i < pairs.length; i += 2) node.set((String) pairs[i], JSON.valueToTree(pairs[i + 1]));
        return node;
    }

    private static MockResponse json(JsonNode body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String message) {
        return json(obj("error", message)).setResponseCode(code);
    }
}
