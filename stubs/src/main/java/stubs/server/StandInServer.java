// Stand-in for the storage array and the cloud service: the HTTPS server and helpers they share.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 and a free port, with a self-signed certificate made at start (SAN IP 127.0.0.1 and DNS
 * localhost), shared by the stand-ins for the storage array and the cloud service. Also JSON, paging and JWT helpers.
 */
public final class StandInServer {

    public static final ObjectMapper JSON = new ObjectMapper();

    private static final String ALIAS = "stand-in";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final X509Certificate certificate;

    private StandInServer(HttpsServer server, X509Certificate certificate) {
        this.server = server;
        this.certificate = certificate;
    }

    /**
     * Starts a server that hands every request to the handler. An exception from the handler is answered with 500.
     */
    public static StandInServer start(HttpHandler handler) throws IOException {
        KeyStore keyStore = makeKeyStore();
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.createContext("/", exchange -> {
                try {
                    handler.handle(exchange);
                } catch (Exception e) {
                    ObjectNode error = JSON.createObjectNode().put("message", String.valueOf(e));
                    sendJson(exchange, 500, error);
                } finally {
                    exchange.close();
                }
            });
            server.start();
            return new StandInServer(server, (X509Certificate) keyStore.getCertificate(ALIAS));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public X509Certificate certificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a key pair and its self-signed certificate with the JDK's keytool, in a temporary PKCS12 key store. */
    private static KeyStore makeKeyStore() throws IOException {
        Path folder = Files.createTempDirectory("stand-in");
        Path file = folder.resolve("server.p12");
        try {
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream input = Files.newInputStream(file)) {
                keyStore.load(input, PASSWORD);
            }
            return keyStore;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
            Files.delete(folder);
        }
    }

    /**
     * Replaces, in place, each negative integer under one of the time fields by that many
     * milliseconds before now, so that data files stay within the time windows the clients ask for.
     */
    public static void resolveTimes(JsonNode node, Collection<String> timeFields) {
        if (node.isArray()) {
            node.forEach(item -> resolveTimes(item, timeFields));
        } else if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            for (Iterator<String> names = object.fieldNames(); names.hasNext(); ) {
                String name = names.next();
                JsonNode value = object.get(name);
                if (timeFields.contains(name) && value.isIntegralNumber() && value.asLong() < 0) {
                    object.put(name, System.currentTimeMillis() + value.asLong());
                } else {
                    resolveTimes(value, timeFields);
                }
            }
        }
    }

    public static JsonNode readJson(Path file) throws IOException {
        return JSON.readTree(file.toFile());
    }

    public static void sendJson(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The decoded query parameters of the request; a repeated name keeps its last value. */
    public static Map<String, String> queryParameters(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    /** The decoded parameters of an application/x-www-form-urlencoded request body. */
    public static Map<String, String> formParameters(HttpExchange exchange) throws IOException {
        return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return parameters;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return parameters;
    }

    /** Whether the JWT's (header, claims, signature) RS256 signature verifies with the PEM public key in the file. */
    public static boolean verifiedRs256(String[] jwt, Path publicKeyFile) throws IOException {
        String pem = Files.readString(publicKeyFile).replaceAll("-----[A-Z ]+-----|\\s", "");
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
            return signature.verify(Base64.getUrlDecoder().decode(jwt[2]));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * One page of a list: {"continuation_token", "total_item_count", "items"}. The token is the offset of the next
     * page, and null on the last page. A null token asks for the first page.
     */
    public static ObjectNode page(List<JsonNode> items, String continuationToken, int pageSize) {
        int from = continuationToken == null ? 0 : Math.min(Integer.parseInt(continuationToken), items.size());
        int to = Math.min(from + pageSize, items.size());
        ObjectNode page = JSON.createObjectNode();
        page.put("continuation_token", to < items.size() ? Integer.toString(to) : null);
        page.put("total_item_count", items.size());
        page.putArray("items").addAll(items.subList(from, to));
        return page;
    }
}
