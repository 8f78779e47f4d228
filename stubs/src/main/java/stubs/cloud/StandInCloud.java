// Stand-in for the vendor's cloud service, on loopback.
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import stubs.server.StandInServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the vendor's cloud service API: its OAuth2 token exchange and its arrays, metrics history and alerts
 * lists, over HTTPS on loopback, answering from a data folder that is read again on each request.
 * <p>
 * The data folder holds {@code api_key.json} ({"id"}: the API key id a subject token must be issued by),
 * {@code public_key.pem} (that key's public key), and the items of each list: {@code arrays.json}, {@code alerts.json}
 * and {@code metrics.json}, whose series carry {"name", "resolution" (ms), "resources": [{"id", ...}], "data":
 * [[time, value], ...]}. A negative time in a series is that many milliseconds before now.
 */
public final class StandInCloud {

    /** One item per page, so that two arrays already take two pages. */
    private static final int PAGE_SIZE = 1;
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final Path dataFolder;
    private final StandInServer server;
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

    private StandInCloud(Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.server = StandInServer.start(this::handle);
    }

    public static StandInCloud start(Path dataFolder) throws IOException {
        return new StandInCloud(dataFolder);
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
        StandInCloud cloud = start(Paths.get(args[0]));
        System.out.println(cloud.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/oauth2/1.0/token") && method.equals("POST")) {
            accessToken(exchange);
        } else if (!method.equals("GET") || !(path.equals("/api/1.0/arrays") || path.equals("/api/1.0/alerts")
                || path.equals("/api/1.0/metrics/history"))) {
            StandInServer.sendJson(exchange, 404, error("not_found", "Not found: " + method + " " + path));
        } else if (!signedIn(exchange)) {
            StandInServer.sendJson(exchange, 401, error("invalid_token", "Authentication required"));
        } else {
            Map<String, String> query = StandInServer.queryParameters(exchange);
            List<JsonNode> items = path.endsWith("/history") ? metrics(query) : items(path.substring("/api/1.0/".length()) + ".json");
            StandInServer.sendJson(exchange, 200, StandInServer.page(items, query.get("continuation_token"), PAGE_SIZE));
        }
    }

    /**
     * Token exchange: the subject token must be a JWT signed RS256 with the API key's private key, issued (iss) by the
     * API key id and not expired. Answers an opaque access token.
     */
    private void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.formParameters(exchange);
        String[] jwt = form.getOrDefault("subject_token", "").split("\\.");
        if (!"urn:ietf:params:oauth:grant-type:token-exchange".equals(form.get("grant_type")) || jwt.length != 3) {
            StandInServer.sendJson(exchange, 400, error("invalid_request", "Invalid token exchange request"));
            return;
        }
        JsonNode header = StandInServer.JSON.readTree(Base64.getUrlDecoder().decode(jwt[0]));
        JsonNode claims = StandInServer.JSON.readTree(Base64.getUrlDecoder().decode(jwt[1]));
        String apiKeyId = StandInServer.readJson(dataFolder.resolve("api_key.json")).path("id").asText();
        String refusal = !claims.path("iss").asText().equals(apiKeyId) ? "Unknown API key id: " + claims.path("iss").asText()
                : !header.path("alg").asText().equals("RS256") ? "Subject token not signed with RS256"
                : claims.path("exp").asLong() <= System.currentTimeMillis() / 1000 ? "Subject token expired"
                : !StandInServer.verifiedRs256(jwt, dataFolder.resolve("public_key.pem")) ? "Subject token signature does not verify"
                : null;
        if (refusal != null) {
            StandInServer.sendJson(exchange, 401, error("invalid_grant", refusal));
            return;
        }
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS);
        StandInServer.sendJson(exchange, 200, StandInServer.JSON.createObjectNode()
                .put("access_token", token)
                .put("issued_token_type", "urn:ietf:params:oauth:token-type:access_token")
                .put("token_type", "Bearer")
                .put("expires_in", TOKEN_LIFETIME_SECONDS));
    }

    private boolean signedIn(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return false;
        }
        Long expires = accessTokens.get(authorization.substring("Bearer ".length()));
        return expires != null && expires > System.currentTimeMillis() / 1000;
    }

    /**
     * The series whose name is one of names and whose resource is one of resource_ids (both comma-separated), at the
     * given resolution, each with only its points from start_time to end_time. A parameter left out does not filter.
     */
    private List<JsonNode> metrics(Map<String, String> query) throws IOException {
        long now = System.currentTimeMillis();
        List<JsonNode> series = new ArrayList<>();
        for (JsonNode item : items("metrics.json")) {
            if (listed(query.get("names"), item.path("name").asText())
                    && listed(query.get("resource_ids"), item.path("resources").path(0).path("id").asText())
                    && (query.get("resolution") == null || item.path("resolution").asLong() == Long.parseLong(query.get("resolution")))) {
                ArrayNode data = StandInServer.JSON.createArrayNode();
                for (JsonNode point : item.path("data")) {
                    long time = point.get(0).asLong() < 0 ? now + point.get(0).asLong() : point.get(0).asLong();
                    if ((query.get("start_time") == null || time >= Long.parseLong(query.get("start_time")))
                            && (query.get("end_time") == null || time <= Long.parseLong(query.get("end_time")))) {
                        data.addArray().add(time).add(point.get(1));
                    }
                }
                series.add(((ObjectNode) item).set("data", data));
            }
        }
        return series;
    }

    private static boolean listed(String commaSeparated, String value) {
        return commaSeparated == null || Arrays.asList(commaSeparated.split(",")).contains(value);
    }

    /** The items of a data file that holds one JSON array. */
    private List<JsonNode> items(String fileName) throws IOException {
        List<JsonNode> items = new ArrayList<>();
        StandInServer.readJson(dataFolder.resolve(fileName)).forEach(items::add);
        return items;
    }

    private static ObjectNode error(String error, String description) {
        return StandInServer.JSON.createObjectNode().put("error", error).put("error_description", description);
    }
}
