// Stand-in for the storage array: its REST 2.x API, on loopback.
package stubs.array;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import stubs.server.StandInServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the storage array: its REST 2.x API over HTTPS on loopback, answering from a data folder that is read
 * again on each request. REST 1.x requests are handed to {@link Rest1xApi}.
 * <p>
 * The data folder holds {@code api_version.json} ({"version": [...]}), {@code credentials.json} ({"users":
 * [{"username", "password", "api_token"}], "api_clients": [{"client_id", "key_id", "issuer", "public_key": PEM file
 * in the folder}]}) and, for each list path, {@code <path>.json} with the list's items, e.g. {@code hosts.json} for
 * {@code GET /api/2.x/hosts} and {@code arrays/space.json} for {@code GET /api/2.x/arrays/space}. A negative number
 * in a field named time, created or updated is that many milliseconds before now.
 */
public final class StandInArray {

    /**
     * Every page holds two items, and a limit query parameter changes nothing in this stub. The
     * array's REST 2.x API, by contrast, lets the client set the page size with limit.
     */
    private static final int PAGE_SIZE = 2;
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final Pattern REST2_PATH = Pattern.compile("/api/(2\\.\\d+)(/.+)");
    private static final Pattern FILTER = Pattern.compile("([a-z_.]+)(>=|<=|!=|=|>|<)(.+)");
    private static final List<String> TIME_FIELDS = Arrays.asList("time", "created", "updated");

    private final Path dataFolder;
    private final StandInServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StandInArray(Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.server = StandInServer.start(this::handle);
    }

    public static StandInArray start(Path dataFolder) throws IOException {
        return new StandInArray(dataFolder);
    }

    public int port() {
        return server.port();
    }

    public X509Certificate certificate() {
        return server.certificate();
    }

    public void stop() {
        server.stop();
    }

    /** {@code <dataFolder>}: starts, prints the port and runs until killed. */
    public static void main(String[] args) throws IOException {
        StandInArray array = start(Paths.get(args[0]));
        System.out.println(array.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher rest2 = REST2_PATH.matcher(path);
        if (path.equals("/api/api_version") && method.equals("GET")) {
            StandInServer.sendJson(exchange, 200, read("api_version.json"));
        } else if (path.equals("/api/1.19/auth/apitoken") && method.equals("POST") && served("1.19")) {
            apiToken(exchange);
        } else if (path.startsWith("/api/1.")) {
            Rest1xApi.handle(dataFolder, exchange);
        } else if (path.equals("/oauth2/1.0/token") && method.equals("POST")) {
            accessToken(exchange);
        } else if (rest2.matches() && served(rest2.group(1)) && rest2.group(2).equals("/login") && method.equals("POST")) {
            login(exchange);
        } else if (rest2.matches() && served(rest2.group(1)) && method.equals("GET")) {
            if (!signedIn(exchange)) {
                StandInServer.sendJson(exchange, 401, error("Authentication required"));
            } else {
                list(exchange, rest2.group(2));
            }
        } else {
            StandInServer.sendJson(exchange, 404, error("Not found: " + method + " " + path));
        }
    }

    private boolean served(String version) throws IOException {
        for (JsonNode served : read("api_version.json").get("version")) {
            if (served.asText().equals(version)) {
                return true;
            }
        }
        return false;
    }

    /** A form with username and password gives the user's API token. */
    private void apiToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.formParameters(exchange);
        String username = form.get("username");
        String password = form.get("password");
        for (JsonNode user : read("credentials.json").path("users")) {
            if (user.path("username").asText().equals(username) && user.path("password").asText().equals(password)) {
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.createObjectNode()
                        .put("api_token", user.path("api_token").asText()));
                return;
            }
        }
        StandInServer.sendJson(exchange, 401, error("Invalid username or password"));
    }

    /** An API token opens a session, whose token is answered in the x-auth-token header. */
    private void login(HttpExchange exchange) throws IOException {
        String apiToken = exchange.getRequestHeaders().getFirst("api-token");
        for (JsonNode user : read("credentials.json").path("users")) {
            if (user.path("api_token").asText().equals(apiToken)) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().set("x-auth-token", session);
                ObjectNode body = StandInServer.JSON.createObjectNode();
                body.putArray("items").addObject().put("username", user.path("username").asText());
                StandInServer.sendJson(exchange, 200, body);
                return;
            }
        }
        StandInServer.sendJson(exchange, 401, error("Invalid API token"));
    }

    /**
     * Token exchange: the subject token is a JWT signed RS256 by an API client of credentials.json (header kid = key_id,
     * claims aud = client_id, iss = issuer, sub = a user, exp in the future). Answers a JWT-shaped access token.
     */
    private void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.formParameters(exchange);
        String[] jwt = form.getOrDefault("subject_token", "").split("\\.");
        if (!"urn:ietf:params:oauth:grant-type:token-exchange".equals(form.get("grant_type")) || jwt.length != 3) {
            StandInServer.sendJson(exchange, 400, error("Invalid token exchange request"));
            return;
        }
        JsonNode header = StandInServer.JSON.readTree(Base64.getUrlDecoder().decode(jwt[0]));
        JsonNode claims = StandInServer.JSON.readTree(Base64.getUrlDecoder().decode(jwt[1]));
        JsonNode credentials = read("credentials.json");
        for (JsonNode client : credentials.path("api_clients")) {
            if (client.path("key_id").asText().equals(header.path("kid").asText())
                    && client.path("client_id").asText().equals(claims.path("aud").asText())
                    && client.path("issuer").asText().equals(claims.path("iss").asText())
                    && header.path("alg").asText().equals("RS256")
                    && claims.path("exp").asLong() > System.currentTimeMillis() / 1000
                    && isUser(credentials, claims.path("sub").asText())
                    && StandInServer.verifiedRs256(jwt, dataFolder.resolve(client.path("public_key").asText()))) {
                String token = newAccessToken(claims.path("sub").asText());
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.createObjectNode()
                        .put("access_token", token)
                        .put("issued_token_type", "urn:ietf:params:oauth:token-type:access_token")
                        .put("token_type", "Bearer")
                        .put("expires_in", TOKEN_LIFETIME_SECONDS));
                return;
            }
        }
        StandInServer.sendJson(exchange, 401, error("Invalid subject token"));
    }

    private static boolean isUser(JsonNode credentials, String username) {
        for (JsonNode user : credentials.path("users")) {
            if (user.path("username").asText().equals(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A JWT-shaped token {header}.{claims}.{random}, base64url.
     */
    private String newAccessToken(String subject) throws IOException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        long expires = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        ObjectNode payload = StandInServer.JSON.createObjectNode().put("sub", subject).put("exp", expires);
        String claims = encoder.encodeToString(StandInServer.JSON.writeValueAsBytes(payload));
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        String token = encoder.encodeToString("{\"typ\":\"JWT\",\"alg\":\"none\"}".getBytes(StandardCharsets.US_ASCII))
                + "." + claims + "." + encoder.encodeToString(secret);
        accessTokens.put(token, expires);
        return token;
    }

    private boolean signedIn(HttpExchange exchange) {
        String session = exchange.getRequestHeaders().getFirst("x-auth-token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (session != null && sessions.contains(session)) {
            return true;
        }
        if (authorization != null && authorization.startsWith("Bearer ")) {
            Long expires = accessTokens.get(authorization.substring("Bearer ".length()));
            return expires != null && expires > System.currentTimeMillis() / 1000;
        }
        return false;
    }

    /**
     * {"items": [...]} from {@code <path>.json}, filtered by the query parameters and paged. Performance lists also
     * carry "total": one row that sums the numbers of all the filtered items (the latest time).
     */
    private void list(HttpExchange exchange, String path) throws IOException {
        Path file = dataFolder.resolve(path.substring(1) + ".json");
        if (!Files.isRegularFile(file)) {
            StandInServer.sendJson(exchange, 404, error("Not found: " + path));
            return;
        }
        Map<String, String> query = StandInServer.queryParameters(exchange);
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode item : StandInServer.readJson(file)) {
            StandInServer.resolveTimes(item, TIME_FIELDS);
            if (matches(item, query)) {
                items.add(item);
            }
        }
        ObjectNode body = StandInServer.page(items, query.get("continuation_token"), PAGE_SIZE);
        body.put("more_items_remaining", !body.get("continuation_token").isNull());
        if (path.endsWith("/performance")) {
            ObjectNode total = StandInServer.JSON.createObjectNode();
            items.forEach(item -> addUp(total, item));
            body.putArray("total").add(total);
        }
        StandInServer.sendJson(exchange, 200, body);
    }

    /**
     * names: the item's name is one of the comma-separated names; {x}_names: the same for the item's x.name;
     * filter: one comparison {field}{op}{value}, a quoted value compared as text, else as a number; start_time and
     * end_time bound the item's time.
     */
    private static boolean matches(JsonNode item, Map<String, String> query) {
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            String name = parameter.getKey();
            String value = parameter.getValue();
            if (name.equals("names") || name.endsWith("_names")) {
                String field = name.equals("names") ? "name" : name.substring(0, name.length() - "_names".length()) + ".name";
                if (!Arrays.asList(value.split(",")).contains(field(item, field).asText(null))) {
                    return false;
                }
            } else if (name.equals("filter")) {
                Matcher filter = FILTER.matcher(value.replace(" ", ""));
                if (!filter.matches() || !compare(field(item, filter.group(1)), filter.group(2), filter.group(3))) {
                    return false;
                }
            } else if (name.equals("start_time") && !compare(item.path("time"), ">=", value)) {
                return false;
            } else if (name.equals("end_time") && !compare(item.path("time"), "<=", value)) {
                return false;
            }
        }
        return true;
    }

    private static JsonNode field(JsonNode item, String dottedName) {
        JsonNode node = item;
        for (String part : dottedName.split("\\.")) {
            node = node.path(part);
        }
        return node;
    }

    private static boolean compare(JsonNode field, String operator, String value) {
        int comparison;
        if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
            if (!field.isTextual()) {
                return false;
            }
            comparison = field.asText().compareTo(value.substring(1, value.length() - 1));
        } else {
            if (!field.isNumber()) {
                return false;
            }
            comparison = field.decimalValue().compareTo(new BigDecimal(value));
        }
        switch (operator) {
            case "=":
                return comparison == 0;
            case "!=":
                return comparison != 0;
            case ">":
                return comparison > 0;
            case "<":
                return comparison < 0;
            case ">=":
                return comparison >= 0;
            default:
                return comparison <= 0;
        }
    }

    /** Adds the item's numbers into the total, object fields into the total's same-named object; time is the latest. */
    private static void addUp(ObjectNode total, JsonNode item) {
        for (Iterator<Map.Entry<String, JsonNode>> fields = item.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            String name = field.getKey();
            JsonNode value = field.getValue();
            JsonNode sum = total.get(name);
            if (value.isObject()) {
                addUp(sum instanceof ObjectNode ? (ObjectNode) sum : total.putObject(name), value);
            } else if (value.isNumber() && name.equals("time")) {
                total.put(name, sum == null ? value.asLong() : Math.max(sum.asLong(), value.asLong()));
            } else if (value.isIntegralNumber()) {
                total.put(name, (sum == null ? 0 : sum.asLong()) + value.asLong());
            } else if (value.isNumber()) {
                total.put(name, (sum == null ? 0 : sum.asDouble()) + value.asDouble());
            }
        }
    }

    private JsonNode read(String fileName) throws IOException {
        return StandInServer.readJson(dataFolder.resolve(fileName));
    }

    private static ObjectNode error(String message) {
        ObjectNode body = StandInServer.JSON.createObjectNode();
        ArrayNode errors = body.putArray("errors");
        errors.addObject().put("message", message);
        return body;
    }
}
