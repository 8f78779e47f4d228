// Stand-in for the storage array: its REST 1.x API, on loopback.
package stubs.array;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import stubs.server.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the storage array's REST 1.x API: answers the REST 1.x requests that {@link StandInArray} hands on,
 * for the versions listed in the data folder's {@code api_version.json}, from files read again on each request.
 * <p>
 * Sign-in: {@code POST auth/apitoken} (form username, password) answers the user's api_token from
 * {@code credentials.json}; {@code POST auth/session} ({"api_token"}) opens a session whose cookie every {@code GET}
 * must carry. {@code POST login} (header api-token) opens the same kind of session for the REST 2.x client, answered
 * in the x-auth-token header. The {@code GET}s answer JSON arrays (the array itself: an object) from the files:
 * <pre>
 * array                        array.json (an object)
 * array/connection             array-connection.json
 * message?recent=true          message.json; with recent=true only the rows not closed
 * host, hgroup                 host.json, hgroup.json
 * host/{h}/volume              connection.json, the rows whose host is h
 * hgroup/{g}/volume            connection.json, the rows whose hgroup is g
 * volume/connection            connection.json
 * volume                       volume.json, the rows that are not protocol endpoints
 * volume/protocol-endpoint     volume.json, the rows whose protocol_endpoint is true
 * volume/snapshot              volume-snapshot.json
 * vgroup, port, pod, offload   vgroup.json, port.json, pod.json, offload.json
 * pod/{p}/mirrored             pod-mirrored.json, the rows whose name is p, newest first
 * pgroup                       pgroup.json
 * pgroup/{g}/snapshot          pgroup-snapshot.json, the rows whose source is g
 * pgroup/{g}/transfer          the same rows (they carry the transfer figures too)
 * pgroup/{g}/bandwidth?range=  pgroup-bandwidth.json, the rows whose name is g, within the range (e.g. 1h, 30m)
 *                              before now, oldest first
 * </pre>
 * An object named in a path must be in its list, else 404. A negative number in a time field (time, created, opened,
 * started, completed, closed) is that many milliseconds before now.
 */
final class Rest1xApi {

    private static final Pattern PATH = Pattern.compile("/api/(1\\.\\d+)/(.+)");
    private static final Pattern OBJECT_PATH = Pattern.compile("(host|hgroup|pod|pgroup)/([^/]+)/([a-z]+)");
    private static final Pattern RANGE = Pattern.compile("(\\d+)([smhd])");
    private static final List<String> TIME_FIELDS = Arrays.asList("time", "created", "opened", "started", "completed",
            "closed");
    private static final String SESSION_COOKIE = "session";

    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    private Rest1xApi() {
    }

    /** Answers one request under /api/1.x/ that StandInArray does not answer itself. */
    static void handle(Path dataFolder, HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod();
        if (!path.matches() || !served(dataFolder, path.group(1))) {
            notFound(exchange);
        } else if (method.equals("POST") && path.group(2).equals("auth/apitoken")) {
            apiToken(dataFolder, exchange);
        } else if (method.equals("POST") && path.group(2).equals("auth/session")) {
            JsonNode body = StandInServer.JSON.readTree(exchange.getRequestBody());
            String session = openSession(dataFolder, body.path("api_token").asText());
            if (session == null) {
                StandInServer.sendJson(exchange, 401, error("Invalid API token"));
            } else {
                exchange.getResponseHeaders().set("Set-Cookie", SESSION_COOKIE + "=" + session + "; Secure; HttpOnly");
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.createObjectNode());
            }
        } else if (method.equals("POST") && path.group(2).equals("login")) {
            String session = openSession(dataFolder, exchange.getRequestHeaders().getFirst("api-token"));
            if (session == null) {
                StandInServer.sendJson(exchange, 401, error("Invalid API token"));
            } else {
                exchange.getResponseHeaders().set("x-auth-token", session);
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.createObjectNode());
            }
        } else if (!method.equals("GET")) {
            notFound(exchange);
        } else if (!signedIn(exchange)) {
            StandInServer.sendJson(exchange, 401, error("Not signed in"));
        } else {
            JsonNode answer = answer(dataFolder, path.group(2), StandInServer.queryParameters(exchange));
            if (answer == null) {
                notFound(exchange);
            } else {
                StandInServer.sendJson(exchange, 200, answer);
            }
        }
    }

    /** The answer to a GET of the path, or null if there is no such path or object. */
    private static JsonNode answer(Path dataFolder, String path, Map<String, String> query) throws IOException {
        switch (path) {
            case "array":
                return read(dataFolder, "array.json");
            case "array/connection":
                return rows(dataFolder, "array-connection.json", row -> true);
            case "message":
                boolean recent = Boolean.parseBoolean(query.get("recent"));
                return rows(dataFolder, "message.json", row -> !recent || row.path("closed").isMissingNode());
            case "host":
            case "hgroup":
            case "vgroup":
            case "port":
            case "pod":
            case "pgroup":
            case "offload":
                return rows(dataFolder, path + ".json", row -> true);
            case "volume":
                return rows(dataFolder, "volume.json", row -> !row.path("protocol_endpoint").asBoolean());
            case "volume/protocol-endpoint":
                return rows(dataFolder, "volume.json", row -> row.path("protocol_endpoint").asBoolean());
            case "volume/snapshot":
                return rows(dataFolder, "volume-snapshot.json", row -> true);
            case "volume/connection":
                return rows(dataFolder, "connection.json", row -> true);
            default:
                break;
        }
        Matcher objectPath = OBJECT_PATH.matcher(path);
        if (!objectPath.matches()) {
            return null;
        }
        String kind = objectPath.group(1);
        String name = objectPath.group(2);
        if (rows(dataFolder, kind + ".json", row -> row.path("name").asText().equals(name)).isEmpty()) {
            return null;
        }
        switch (kind + "/" + objectPath.group(3)) {
            case "host/volume":
            case "hgroup/volume":
                return rows(dataFolder, "connection.json", row -> row.path(kind).asText().equals(name));
            case "pod/mirrored":
                return sorted(rows(dataFolder, "pod-mirrored.json", row -> row.path("name").asText().equals(name)),
                        Comparator.comparingLong((JsonNode row) -> row.path("time").asLong()).reversed());
            case "pgroup/snapshot":
            case "pgroup/transfer":
                return rows(dataFolder, "pgroup-snapshot.json", row -> row.path("source").asText().equals(name));
            case "pgroup/bandwidth":
                Matcher range = RANGE.matcher(query.getOrDefault("range", ""));
                if (!range.matches()) {
                    return null;
                }
                long since = System.currentTimeMillis() - Long.parseLong(range.group(1))
                        * Map.of("s", 1000L, "m", 60_000L, "h", 3_600_000L, "d", 86_400_000L).get(range.group(2));
                return sorted(rows(dataFolder, "pgroup-bandwidth.json",
                        row -> row.path("name").asText().equals(name) && row.path("time").asLong() >= since),
                        Comparator.comparingLong((JsonNode row) -> row.path("time").asLong()));
            default:
                return null;
        }
    }

    private static boolean served(Path dataFolder, String version) throws IOException {
        for (JsonNode served : read(dataFolder, "api_version.json").path("version")) {
            if (served.asText().equals(version)) {
                return true;
            }
        }
        return false;
    }

    /** Username and password, as a form, give the user's API token. */
    private static void apiToken(Path dataFolder, HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.formParameters(exchange);
        for (JsonNode user : read(dataFolder, "credentials.json").path("users")) {
            if (user.path("username").asText().equals(form.get("username"))
                    && user.path("password").asText().equals(form.get("password"))) {
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.createObjectNode()
                        .put("api_token", user.path("api_token").asText()));
                return;
            }
        }
        StandInServer.sendJson(exchange, 401, error("Invalid username or password"));
    }

    /** A new session for a user's API token, or null if no user has it. */
    private static String openSession(Path dataFolder, String apiToken) throws IOException {
        for (JsonNode user : read(dataFolder, "credentials.json").path("users")) {
            if (user.path("api_token").asText().equals(apiToken)) {
                String session = UUID.randomUUID().toString();
                SESSIONS.add(session);
                return session;
            }
        }
        return null;
    }

    private static boolean signedIn(HttpExchange exchange) {
        if (SESSIONS.contains(String.valueOf(exchange.getRequestHeaders().getFirst("x-auth-token")))) {
            return true;
        }
        for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && SESSIONS.contains(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rows of a list file that pass the test, with their times resolved. */
    private static ArrayNode rows(Path dataFolder, String fileName, Predicate<JsonNode> test) throws IOException {
        ArrayNode rows = StandInServer.JSON.createArrayNode();
        if (Files.isRegularFile(dataFolder.resolve(fileName))) {
            for (JsonNode row : read(dataFolder, fileName)) {
                if (test.test(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static ArrayNode sorted(ArrayNode rows, Comparator<JsonNode> order) {
        List<JsonNode> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort(order);
        return StandInServer.JSON.createArrayNode().addAll(list);
    }

    private static JsonNode read(Path dataFolder, String fileName) throws IOException {
        JsonNode node = StandInServer.readJson(dataFolder.resolve(fileName));
        StandInServer.resolveTimes(node, TIME_FIELDS);
        return node;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StandInServer.sendJson(exchange, 404, error("Not found: " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath()));
    }

    private static ObjectNode error(String message) {
        return StandInServer.JSON.createObjectNode().put("msg", message);
    }
}
