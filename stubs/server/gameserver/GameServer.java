// Stand-in for the game's server (a game's server is not rebuilt): a socket.io server on loopback,
// on netty-socketio, that keeps its state in memory and answers what the app sends on the "/profile"
// and "/engine" namespaces. Started by the tests and by the README's start command, at the port
// that the app's server_url setting names. Pictures are the app's own placeholder drawables, named
// so that the image loader resolves them locally.
package gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirodor.watchdogs2.R;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class GameServer {

    static final String CAMPAIGN = "ubisoft0001";
    /** Spots are laid at these distances, in metres, around the first position a user reports. */
    static final double[] SPOT_DISTANCES = {150, 250, 350, 450};
    /** A locked spot is hacked once the player is this close to it, in metres. */
    static final double REACH = 30;
    static final int REWARD_CREDITS = 50;
    static final int[] AVATARS = {R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3};

    private static GameServer running;

    private final SocketIOServer server;
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> sessions = new LinkedHashMap<>();
    private int lastId;

    static class User {
        final String id;
        String email, password, nickName, firstName, lastName, country;
        int credits;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final Set<String> campaigns = new LinkedHashSet<>();
        final List<Map<String, Object>> spots = new ArrayList<>();
        final Set<String> hacked = new LinkedHashSet<>();
        final List<Map<String, Object>> rewards = new ArrayList<>();
        Map<String, Object> locked;

        User(String id) {
            this.id = id;
        }
    }

    /** Starts the server once for this process, at the port of the given server url. */
    public static synchronized GameServer ensureStarted(String serverUrl) {
        if (running == null) {
            running = new GameServer(URI.create(serverUrl).getPort());
        }
        return running;
    }

    private GameServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A run right after another finds the port in TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        // Long polling only: the client's upgrade to websocket can stall while a poll is pending.
        config.setTransports(Transport.POLLING);
        // Unset fields go out as JSON null, as the app reads them.
        config.setJsonSupport(new JacksonJsonSupport() {
            @Override
            protected void init(ObjectMapper objectMapper) {
                super.init(objectMapper);
                objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
            }
        });
        server = new SocketIOServer(config);
        SocketIONamespace profile = server.addNamespace("/profile");
        SocketIONamespace engine = server.addNamespace("/engine");

        on(profile, "auth.connect", (client, data) -> authConnect(client, data));
        onUser(profile, "profile.read", (client, user, data) -> client.sendEvent("profile.read", userJson(user, null)));
        onUser(profile, "profile.update", this::profileUpdate);
        onUser(profile, "profile.password", this::profilePassword);
        onUser(profile, "addresses.list", (client, user, data) -> client.sendEvent("addresses.listed", user.addresses));
        onUser(profile, "addresses.create", this::addressCreate);
        onUser(profile, "addresses.update", this::addressUpdate);
        onUser(profile, "stats.rank", this::statsRank);
        onUser(profile, "campaigns.list", (client, user, data) -> client.sendEvent("campaigns.listed", campaignsOf(user)));
        onUser(profile, "campaigns.join", (client, user, data) -> campaignJoinOrLeave(client, user, data, true));
        onUser(profile, "campaigns.leave", (client, user, data) -> campaignJoinOrLeave(client, user, data, false));

        onSession(engine, "items.list", this::itemsList);
        onSession(engine, "items.lock", this::itemsLock);
        onSession(engine, "items.unlock", (client, user, data) -> {
            user.locked = null;
            client.sendEvent("items.unlocked");
        });
        onSession(engine, "engine.move", this::engineMove);
        onSession(engine, "rewards.list", (client, user, data) -> client.sendEvent("rewards.listed", user.rewards));
        server.start();
    }

    interface Handler {
        void handle(SocketIOClient client, Map<String, Object> data) throws Exception;
    }

    interface UserHandler {
        void handle(SocketIOClient client, User user, Map<String, Object> data) throws Exception;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void on(SocketIONamespace namespace, String event, Handler handler) {
        namespace.addEventListener(event, Map.class, (DataListener<Map>) (client, data, ack) -> {
            // Handlers run one at a time under the server's lock, because all state lives in plain
            // maps and lists.
            synchronized (GameServer.this) {
                handler.handle(client, data == null ? new LinkedHashMap<>() : data);
            }
        });
    }

    /** Profile requests come from the user that this connection signed in. */
    private void onUser(SocketIONamespace namespace, String event, UserHandler handler) {
        on(namespace, event, (client, data) -> {
            // Profile events find the user through the session that auth.connect stored on this
            // connection, so they need a sign-in on the same connection first; without one they
            // get no reply.
            User user = sessions.get((String) client.get("session"));
            if (user != null) {
                handler.handle(client, user, data);
            }
        });
    }

    /** Engine requests carry the session; one that the server did not issue gets no answer. */
    private void onSession(SocketIONamespace namespace, String event, UserHandler handler) {
        on(namespace, event, (client, data) -> {
            User user = sessions.get(String.valueOf(data.get("session")));
            if (user != null) {
                handler.handle(client, user, data);
            }
        });
    }

    private void authConnect(SocketIOClient client, Map<String, Object> data) {
        if (data.containsKey("session")) {
            String session = String.valueOf(data.get("session"));
            User user = sessions.get(session);
            if (user == null) {
                client.sendEvent("auth.invalid", error("unknown session"));
            } else {
                client.set("session", session);
                client.sendEvent("auth.connected", userJson(user, session));
            }
            return;
        }
        String email = text(data.get("email"));
        String password = text(data.get("password"));
        if (email.isEmpty() || password.isEmpty()) {
            client.sendEvent("auth.invalid", error("email and password are required"));
            return;
        }
        User user = usersByEmail.get(email);
        String event = "auth.connected";
        if (user == null) {
            // An email not seen before registers a new account with the given password; lastId
            // also numbers addresses and rewards, so user ids can skip numbers.
            user = new User(Integer.toString(++lastId));
            user.email = email;
            user.password = password;
            usersByEmail.put(email, user);
            event = "auth.registered";
        } else if (!user.password.equals(password)) {
            client.sendEvent("auth.unauthorized", error("wrong password"));
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        client.set("session", session);
        client.sendEvent(event, userJson(user, session));
    }

    private void profileUpdate(SocketIOClient client, User user, Map<String, Object> data) {
        if (data.containsKey("nick_name")) user.nickName = text(data.get("nick_name"));
        if (data.containsKey("first_name")) user.firstName = text(data.get("first_name"));
        if (data.containsKey("last_name")) user.lastName = text(data.get("last_name"));
        if (data.containsKey("country")) user.country = text(data.get("country"));
        // An email that any account already holds, this one included, leaves the email unchanged
        // and sends no error.
        if (data.containsKey("email") && !usersByEmail.containsKey(text(data.get("email")))) {
            usersByEmail.remove(user.email);
            user.email = text(data.get("email"));
            usersByEmail.put(user.email, user);
        }
        client.sendEvent("profile.updated", userJson(user, null));
    }

    private void profilePassword(SocketIOClient client, User user, Map<String, Object> data) {
        String replacement = text(data.get("replacement"));
        if (user.password.equals(text(data.get("password"))) && !replacement.isEmpty()) {
            user.password = replacement;
            client.sendEvent("profile.updated", userJson(user, null));
        } else {
            client.sendEvent("profile.invalid", error("wrong password"));
        }
    }

    private static final String[] ADDRESS_FIELDS = {"first_name", "last_name", "street", "details", "zip_code", "city", "country"};

    private void addressCreate(SocketIOClient client, User user, Map<String, Object> data) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("id", "address-" + (++lastId));
        for (String field : ADDRESS_FIELDS) {
            address.put(field, data.get(field));
        }
        user.addresses.add(address);
        client.sendEvent("addresses.created", address);
    }

    private void addressUpdate(SocketIOClient client, User user, Map<String, Object> data) {
        for (Map<String, Object> address : user.addresses) {
            if (address.get("id").equals(data.get("id"))) {
                for (String field : ADDRESS_FIELDS) {
                    if (data.containsKey(field)) address.put(field, data.get(field));
                }
                client.sendEvent("addresses.updated");
                return;
            }
        }
        client.sendEvent("addresses.inaccessible", error("unknown address"));
    }

    private void statsRank(SocketIOClient client, User user, Map<String, Object> data) {
        List<User> users = new ArrayList<>(usersByEmail.values());
        // Credits come highest first, and equal credits keep the map's order. Any type but top50
        // gives a window from two places above the user to two below, so a user at place 0 gets
        // rows 0 to 2.
        users.sort((a, b) -> b.credits - a.credits);
        String type = text(data.get("type"));
        int from = 0;
        int to = Math.min(users.size(), 50);
        if (!type.equals("top50")) {
            int place = users.indexOf(user);
            from = Math.max(0, place - 2);
            to = Math.min(users.size(), place + 3);
        }
        List<Map<String, Object>> ranking = new ArrayList<>();
        for (int i = from; i < to; i++) {
            User u = users.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", u.id);
            row.put("rank", i + 1);
            row.put("name", u.nickName != null ? u.nickName : u.email);
            row.put("xp", u.credits);
            // The avatar comes from the id's hash, so a user keeps one picture; floorMod keeps the
            // index in 0 to 3 even when the hash is negative.
            row.put("picture", picture("300", AVATARS[Math.floorMod(u.id.hashCode(), AVATARS.length)]));
            ranking.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("type", type);
        reply.put("campaign", data.get("campaign"));
        reply.put("ranking", ranking);
        client.sendEvent("stats.ranked", reply);
    }

    private void campaignJoinOrLeave(SocketIOClient client, User user, Map<String, Object> data, boolean join) {
        String id = text(data.get("id"));
        if (!id.equals(CAMPAIGN)) {
            client.sendEvent("campaigns.inaccessible", campaign(id));
            return;
        }
        if (join) user.campaigns.add(id); else user.campaigns.remove(id);
        client.sendEvent(join ? "campaigns.joined" : "campaigns.leaved", campaign(id));
    }

    private List<Map<String, Object>> campaignsOf(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : user.campaigns) list.add(campaign(id));
        return list;
    }

    private void itemsList(SocketIOClient client, User user, Map<String, Object> data) {
        double lat = number(data.get("lat"));
        double lng = number(data.get("lng"));
        // Spots are laid only on the first list, around the position that list reports; later
        // lists reuse them and leave out the hacked ones.
        if (user.spots.isEmpty()) {
            for (int k = 0; k < SPOT_DISTANCES.length; k++) {
                // Spot k lies at a bearing of 90·k degrees, giving 150 m north, 250 m east, 350 m
                // south and 450 m west. There are 111320 m to a degree of latitude, and the
                // longitude step is scaled by cos(lat).
                double bearing = Math.toRadians(90 * k);
                Map<String, Object> spot = new LinkedHashMap<>();
                spot.put("id", "spot-" + user.id + "-" + k);
                spot.put("name", "Spot " + (k + 1));
                spot.put("lat", lat + SPOT_DISTANCES[k] * Math.cos(bearing) / 111320.0);
                spot.put("lng", lng + SPOT_DISTANCES[k] * Math.sin(bearing) / (111320.0 * Math.cos(Math.toRadians(lat))));
                user.spots.add(spot);
            }
        }
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> spot : user.spots) {
            if (!user.hacked.contains(spot.get("id"))) open.add(spot);
        }
        client.sendEvent("items.listed", open);
    }

    private void itemsLock(SocketIOClient client, User user, Map<String, Object> data) {
        for (Map<String, Object> spot : user.spots) {
            if (spot.get("id").equals(data.get("id")) && !user.hacked.contains(spot.get("id"))) {
                user.locked = spot;
                client.sendEvent("items.locked", spot);
                return;
            }
        }
    }

    private void engineMove(SocketIOClient client, User user, Map<String, Object> data) {
        double lat = number(data.get("lat"));
        double lng = number(data.get("lng"));
        Map<String, Object> moved = new LinkedHashMap<>();
        moved.put("lat", lat);
        moved.put("lng", lng);
        client.sendEvent("engine.moved", moved);

        Map<String, Object> spot = user.locked;
        // The lock is settled only within REACH of the locked spot. The spot is then hacked, 50
        // credits are added and engine.rewarded follows the engine.moved echo.
        if (spot == null || distance(lat, lng, number(spot.get("lat")), number(spot.get("lng"))) > REACH) {
            return;
        }
        user.locked = null;
        user.hacked.add((String) spot.get("id"));
        user.credits += REWARD_CREDITS;

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("name", "Gift of " + spot.get("name"));
        gift.put("description", "Found by hacking " + spot.get("name"));
        gift.put("picture", picture("600", R.drawable.ico_gift));
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("id", "reward-" + (++lastId));
        reward.put("lat", spot.get("lat"));
        reward.put("lng", spot.get("lng"));
        reward.put("since", utc.format(new Date()));
        reward.put("credits", REWARD_CREDITS);
        reward.put("gift", gift);
        user.rewards.add(reward);
        client.sendEvent("engine.rewarded", reward);
    }

    private static Map<String, Object> userJson(User user, String session) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("nick_name", user.nickName);
        json.put("first_name", user.firstName);
        json.put("last_name", user.lastName);
        json.put("email", user.email);
        json.put("country", user.country);
        Map<String, Object> credits = new LinkedHashMap<>();
        credits.put("credits", user.credits);
        Map<String, Object> scopes = new LinkedHashMap<>();
        scopes.put(CAMPAIGN, credits);
        json.put("scopes", scopes);
        if (session != null) json.put("session", session);
        return json;
    }

    private static Map<String, Object> campaign(String id) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        return json;
    }

    private static Map<String, Object> picture(String size, int drawable) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(size, "drawable://" + drawable);
        return json;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error", message);
        return json;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(value));
    }

    /** Metres between two positions, on a sphere of the Earth's radius. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
