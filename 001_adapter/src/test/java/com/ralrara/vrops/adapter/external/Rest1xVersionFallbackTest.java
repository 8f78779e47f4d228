package com.ralrara.vrops.adapter.external;

import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.exceptions.PureException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.array.StandInArray;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.stream.Stream;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * PureClientInitializer tries REST 1.x versions 1.19, 1.17 and 1.7 in turn, against the stand-in array with a copy
 * of the sample REST 1.x data that serves only the versions a test writes to its api_version.json.
 */
class Rest1xVersionFallbackTest {

    private static final Logger LOGGER = new Logger("test");

    @TempDir
    static Path data;

    private static StandInArray array;
    /** Trusts the stand-in array's certificate, as the host's trust manager does. */
    private static TrustManager trustManager;

    @BeforeAll
    static void startArray() throws IOException {
        try (Stream<Path> files = Files.list(Paths.get("../stubs/data/array-rest1x"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        array = StandInArray.start(data);
        trustManager = trusting(array.certificate());
    }

    /** A trust manager that trusts the certificate alone. */
    static TrustManager trusting(X509Certificate certificate) throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("array", certificate);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            return factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stopArray() {
        array.stop();
    }

    @Test
    void fallsBackTo17() throws IOException {
        serve("1.7");

        PureRestClient client = initAndGetRest1xClient();

        assertEquals("1.7", client.getConfig().getApiVersion().toString());
        assertEquals("array-a", client.array().getAttributes().getName());
    }

    @Test
    void failsWhenNoVersionIsServed() throws IOException {
        serve("1.4");

        PureException e = assertThrows(PureException.class, Rest1xVersionFallbackTest::initAndGetRest1xClient);

        assertEquals("Error while connecting to any usable REST API version, bailing out.", e.getMessage());
    }

    @Test
    void aClientWithoutATrustManagerRefusesAnUntrustedCertificate() throws IOException {
        serve("1.7");

        assertThrows(PureException.class, () -> new PureRestClientFactory(LOGGER).create(credential()));
    }

    private static void serve(String version) throws IOException {
        Files.writeString(data.resolve("api_version.json"), "{\"version\": [\"" + version + "\"]}");
    }

    private static PureRestClient initAndGetRest1xClient() {
        return new PureClientInitializer(LOGGER, new PureRestClientFactory(LOGGER)).initAndGetRest1xClient(
                credential(), trustManager);
    }

    private static PureRestClientCredential credential() {
        return new PureRestClientCredential("monitor", "monitor-1x", "127.0.0.1:" + array.port());
    }
}
