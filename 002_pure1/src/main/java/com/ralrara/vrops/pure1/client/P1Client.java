package com.ralrara.vrops.pure1.client;

import com.google.common.base.Strings;
import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.vrops.pure1.dto.PureAlertData;
import com.ralrara.vrops.pure1.dto.PureFlashArrays;
import com.ralrara.vrops.pure1.dto.PureMetricData;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client for the Pure1 REST API. It signs a JWT with the API key's private key, issued by the API
 * key id, exchanges it at the OAuth2 URI for an access token, and sends that token as a bearer
 * token with every request. The token is kept until five minutes before it expires. Nothing is
 * sent before the first call.
 */
public class P1Client {

    /**
     * Both paths are appended to P1_URL after its trailing slashes are dropped.
     */
    private static final String OAUTH2_PATH = "/oauth2/1.0/token";
    private static final String API_PATH = "/api/1.0";

    /**
     * A null or empty username means the proxy gets no credentials. A null password is sent as
     * empty.
     */
    public static class HttpProxy {
        public final String host;
        public final int port;
        public final String username;
        public final String password;

        public HttpProxy(String host, int port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }
    }

    public static class ConnectionDetails {
        public final String p1Url;
        public final String apiKeyId;
        public final String privateKey;
        /**
         * Null when no proxy is used.
         */
        public final HttpProxy httpProxy;

        public ConnectionDetails(String p1Url, String apiKeyId, String privateKey, HttpProxy httpProxy) {
            this.p1Url = p1Url;
            this.apiKeyId = apiKeyId;
            this.privateKey = privateKey;
            this.httpProxy = httpProxy;
        }
    }

    private final Logger logger;
    private final ConnectionDetails connectionDetails;
    private final RestTemplate restTemplate;
    /**
     * Null until the first request. Both fields change only inside methods synchronized on this
     * client.
     */
    private String accessToken;
    private long accessTokenExpiresAt; // epoch ms

    public P1Client(ConnectionDetails connectionDetails, AdapterLoggerFactory loggerFactory, HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) {
        this.logger = loggerFactory.getLogger(P1Client.class);
        this.connectionDetails = connectionDetails;
        this.restTemplate = createRestTemplate(connectionDetails.httpProxy, hostnameVerifier, sslSocketFactory);
    }

    /**
     * "https://api.example/" gives "https://api.example/oauth2/1.0/token".
     */
    public static String getOauth2Uri(String p1Url) {
        // Any number of trailing slashes is dropped, so a URL with or without them gives the same
        // URI.
        return p1Url.replaceAll("/+$", "") + OAUTH2_PATH;
    }

    /**
     * Exchanges a newly signed JWT for an access token and keeps it for the requests that follow.
     * A refused exchange throws, with the service's answer in the message.
     */
    public synchronized String getAccessToken() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        formData.add("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        formData.add("subject_token", createJwt());
        formData.add("subject_token_type", "urn:ietf:params:oauth:token-type:jwt");

        ParameterizedTypeReference<Map<String, Object>> mapType = new ParameterizedTypeReference<Map<String, Object>>() {
        };
        Map<String, Object> body = restTemplate.exchange(getOauth2Uri(connectionDetails.p1Url), HttpMethod.POST,
                new HttpEntity<>(formData, httpHeaders), mapType).getBody();

        // A 2xx answer without a body or without access_token throws, rather than storing a null
        // token.
        if (body == null || body.get("access_token") == null) {
            throw new RuntimeException("Got no access token back from " + getOauth2Uri(connectionDetails.p1Url));
        }
        logger.debug("Access token response received with fields: " + body.keySet());
        accessToken = (String) body.get("access_token");
        // expires_in is in seconds.
        accessTokenExpiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(((Number) body.get("expires_in")).longValue());
        return accessToken;
    }

    public PureFlashArrays getArrayList(String continuationToken) {
        PureFlashArrays arrays = get(apiUri("/arrays"), continuationToken, PureFlashArrays.class);
        // An empty token becomes null, so a caller that pages while the token is non-null stops.
        // Otherwise an empty continuation_token would be sent back.
        if (arrays != null) {
            arrays.continuation_token = Strings.emptyToNull(arrays.continuation_token);
        }
        return arrays;
    }

    /**
     * Times are epoch ms and the resolution is in ms. One series comes back per array id.
     */
    public PureMetricData getMetricData(List<String> ids, String metricName, long startTime, long endTime, long resolution, String continuationToken) {
        // All ids go in one resource_ids parameter: ["a1", "b2"] gives "a1,b2".
        UriComponentsBuilder uri = apiUri("/metrics/history")
                .queryParam("names", metricName)
                .queryParam("resource_ids", String.join(",", ids))
                .queryParam("start_time", startTime)
                .queryParam("end_time", endTime)
                .queryParam("resolution", resolution);
        PureMetricData metricData = get(uri, continuationToken, PureMetricData.class);
        if (metricData != null) {
            metricData.continuation_token = Strings.emptyToNull(metricData.continuation_token);
        }
        return metricData;
    }

    public PureAlertData getAlerts(String continuationToken) {
        PureAlertData alertData = get(apiUri("/alerts"), continuationToken, PureAlertData.class);
        if (alertData != null) {
            alertData.continuation_token = Strings.emptyToNull(alertData.continuation_token);
        }
        return alertData;
    }

    private UriComponentsBuilder apiUri(String path) {
        // Each call returns a new builder. This matters because get adds continuation_token to the
        // builder it is given, and that must not carry over to later requests.
        return UriComponentsBuilder.fromHttpUrl(connectionDetails.p1Url.replaceAll("/+$", "") + API_PATH + path);
    }

    /**
     * Any error status throws.
     */
    private <T> T get(UriComponentsBuilder uri, String continuationToken, Class<T> responseType) {
        // A null token asks for the first page, and the parameter is left out.
        if (continuationToken != null) {
            uri.queryParam("continuation_token", continuationToken);
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setBearerAuth(getValidAccessToken());
        return restTemplate.exchange(uri.build().encode().toUri(), HttpMethod.GET, new HttpEntity<>(httpHeaders), responseType).getBody();
    }

    /**
     * Same monitor as getAccessToken. Callers that arrive together near expiry make one exchange,
     * and the rest see the new token.
     */
    private synchronized String getValidAccessToken() {
        // The token is renewed once fewer than five minutes remain: one with 4 minutes left is
        // replaced, one with 6 minutes left is reused.
        if (accessToken == null || System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5) > accessTokenExpiresAt) {
            return getAccessToken();
        }
        return accessToken;
    }

    /**
     * The JWT is issued by the API key id and valid for one day, as for the array's API clients.
     */
    private String createJwt() {
        // Issued-at and expiry come from the same instant, exactly one day apart.
        long now = System.currentTimeMillis();
        return Jwts.builder()
                .setHeaderParam("typ", "JWT")
                .setIssuer(connectionDetails.apiKeyId)
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + TimeUnit.DAYS.toMillis(1)))
                .signWith(readPrivateKey(connectionDetails.privateKey), SignatureAlgorithm.RS256)
                .compact();
    }

    /**
     * Reads an RSA key in PKCS#8 PEM ("BEGIN PRIVATE KEY"); the boilerplate lines and any white
     * space are dropped before decoding.
     */
    private static PrivateKey readPrivateKey(String pem) {
        // A PKCS#1 key ("BEGIN RSA PRIVATE KEY") also loses its header lines here, but then fails
        // in generatePrivate and throws below.
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Unable to read the private key: " + e.getMessage(), e);
        }
    }

    private static RestTemplate createRestTemplate(HttpProxy httpProxy, HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory() {

            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                // Plain http connections keep the JDK defaults. The verifier and socket factory
                // apply only to HTTPS.
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
                    sslConnection.setHostnameVerifier(hostnameVerifier);
                    sslConnection.setSSLSocketFactory(sslSocketFactory);
                }
                if (httpProxy != null && !Strings.isNullOrEmpty(httpProxy.username)) {
                    // The authenticator answers only proxy challenges. A 401 from the server
                    // itself gets null, so the proxy credentials never go to the target.
                    connection.setAuthenticator(new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return getRequestorType() == RequestorType.PROXY
                                    ? new PasswordAuthentication(httpProxy.username, Strings.nullToEmpty(httpProxy.password).toCharArray())
                                    : null;
                        }
                    });
                }
                // Called last; the connection settings above are made before it runs.
                super.prepareConnection(connection, httpMethod);
            }
        };
        if (httpProxy != null) {
            // Left unresolved, so the proxy's name is looked up only when a request is sent.
            requestFactory.setProxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(httpProxy.host, httpProxy.port)));
        }
        // Only the connect timeout is set here; no read timeout is set.
        requestFactory.setConnectTimeout(30_000);
        // In streaming mode the JDK drops the body of a 401, and with it the reason a token exchange was refused.
        requestFactory.setOutputStreaming(false);
        return new RestTemplate(requestFactory);
    }
}
