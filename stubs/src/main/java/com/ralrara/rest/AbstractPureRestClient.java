// Stand-in for the array's REST 1.x client library: signs in to the array and sends each call as an
// HTTPS request, mapping the JSON answer onto the library's classes.
package com.ralrara.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrara.rest.array.PureArrayOperations;
import com.ralrara.rest.exceptions.ClientErrorException;
import com.ralrara.rest.exceptions.PureException;
import com.ralrara.rest.host.PureHostOperations;
import com.ralrara.rest.hostgroup.PureHostGroupOperations;
import com.ralrara.rest.message.PureMessageOperations;
import com.ralrara.rest.offload.PureOffloadOperations;
import com.ralrara.rest.pod.PurePodOperations;
import com.ralrara.rest.port.PurePortOperations;
import com.ralrara.rest.protectiongroup.PureProtectionGroupOperations;
import com.ralrara.rest.volume.PureVolumeOperations;
import com.ralrara.rest.volumegroup.PureVolumeGroupOperations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Talks to the array at {@code <endpoint><version>/<path>}. Signing in takes two steps: the user name
 * and password buy an API token ({@code POST auth/apitoken}), and the token opens a session
 * ({@code POST auth/session}) whose cookie goes with every later request. An array that does not
 * serve the configured version refuses the sign-in, so {@link #create} fails for it.
 */
public abstract class AbstractPureRestClient implements PureRestClient {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final PureRestClientConfig config;
    private final SSLSocketFactory socketFactory;
    private final HostnameVerifier hostnameVerifier;
    private String sessionCookie;

    protected AbstractPureRestClient(PureRestClientConfig config) {
        this.config = config;
        TrustManager[] trustManagers = config.trustManagers.toArray(new TrustManager[0]);
        if (config.ignoreCertificateError) {
            trustManagers = new TrustManager[] {new AcceptAllTrustManager()};
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers.length == 0 ? null : trustManagers, null);
            this.socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new PureException("Could not set up TLS: " + e.getMessage(), e);
        }
        this.hostnameVerifier = config.ignoreCertificateError || config.ignoreHostnameVerifier
                ? (hostname, session) -> true : HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /** Makes a client for the configured array and version, signed in at once if the config says so. */
    public static PureRestClient create(PureRestClientConfig config) {
        AbstractPureRestClient client = new Client(config);
        if (config.createSessionOnInit) {
            client.createSession();
        }
        return client;
    }

    @Override
    public PureRestClientConfig getConfig() {
        return config;
    }

    /** GETs {@code <endpoint><version>/<path>} and maps the JSON answer onto the given type. */
    public <T> T get(String path, TypeReference<T> type) {
        if (sessionCookie == null) {
            createSession();
        }
        return request("GET", path, null, null, type);
    }

    /** Encodes an object name for use as one segment of a path. */
    public static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private void createSession() {
        String form = "username=" + encode(config.username) + "&password=" + encode(config.password);
        Map<String, String> token = request("POST", "auth/apitoken", "application/x-www-form-urlencoded", form,
                new TypeReference<Map<String, String>>() { });
        String body;
        try {
            body = MAPPER.writeValueAsString(Collections.singletonMap("api_token", token.get("api_token")));
        } catch (JsonProcessingException e) {
            throw new PureException(e.getMessage());
        }
        request("POST", "auth/session", "application/json", body, null);
        if (sessionCookie == null) {
            throw new PureException("The array opened no session for REST API version " + config.apiVersion);
        }
    }

    /** Sends one request, again after a network failure as often as the retry strategy allows. */
    private <T> T request(String method, String path, String contentType, String body, TypeReference<T> type) {
        for (long attempt = 0; ; attempt++) {
            try {
                return exchange(method, path, contentType, body, type);
            } catch (IOException e) {
                RetryStrategy retry = config.retryStrategy;
                if (retry == null || attempt >= retry.maxRetries) {
                    throw new PureException(String.format("%s %s failed: %s", method, url(path), e), e);
                }
                try {
                    Thread.sleep(retry.delayMillis);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw new PureException("Interrupted while waiting to retry " + url(path), e);
                }
            }
        }
    }

    private <T> T exchange(String method, String path, String contentType, String body, TypeReference<T> type)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        connection.setConnectTimeout(config.httpTimeoutMillis);
        connection.setReadTimeout(config.httpTimeoutMillis);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        if (config.clientName != null) {
            connection.setRequestProperty("User-Agent", config.clientName + "/" + config.clientVersion);
        }
        if (sessionCookie != null) {
            connection.setRequestProperty("Cookie", sessionCookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (status >= 400) {
            String message = String.format("%s %s answered %d: %s", method, url(path), status, readError(connection));
            throw status < 500 ? new ClientErrorException(message) : new PureException(message);
        }
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) {
            sessionCookie = cookie.split(";", 2)[0];
        }
        try (InputStream in = connection.getInputStream()) {
            return type == null ? null : MAPPER.readValue(in, type);
        } catch (JsonProcessingException e) {
            throw new PureException(String.format("Unreadable answer to %s %s: %s", method, url(path),
                    e.getOriginalMessage()));
        }
    }

    private String url(String path) {
        return config.endpoint + config.apiVersion + "/" + path;
    }

    private static String readError(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getErrorStream()) {
            return in == null ? connection.getResponseMessage()
                    : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static final class AcceptAllTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /** The client {@link #create} hands out: one service object per kind of array object. */
    private static final class Client extends AbstractPureRestClient {

        Client(PureRestClientConfig config) {
            super(config);
        }

        @Override
        public PureArrayOperations array() {
            return new PureArrayOperations(this);
        }

        @Override
        public PureMessageOperations messages() {
            return new PureMessageOperations(this);
        }

        @Override
        public PureHostOperations hosts() {
            return new PureHostOperations(this);
        }

        @Override
        public PureHostGroupOperations hostGroups() {
            return new PureHostGroupOperations(this);
        }

        @Override
        public PurePodOperations pods() {
            return new PurePodOperations(this);
        }

        @Override
        public PureVolumeOperations volumes() {
            return new PureVolumeOperations(this);
        }

        @Override
        public PureVolumeGroupOperations volumeGroups() {
            return new PureVolumeGroupOperations(this);
        }

        @Override
        public PurePortOperations ports() {
            return new PurePortOperations(this);
        }

        @Override
        public PureProtectionGroupOperations protectionGroups() {
            return new PureProtectionGroupOperations(this);
        }

        @Override
        public PureOffloadOperations offload() {
            return new PureOffloadOperations(this);
        }
    }
}
