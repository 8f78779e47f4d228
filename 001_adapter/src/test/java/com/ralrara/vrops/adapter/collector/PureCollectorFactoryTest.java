package com.ralrara.vrops.adapter.collector;

import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.PureRestClient;
import com.ralrara.vrops.adapter.PureCustomSSLSocketFactory;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayFileSystemRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayPodRest2XCollector;
import com.ralrara.vrops.adapter.external.ApiClientCredentials;
import com.ralrara.vrops.adapter.external.PureClientInitializer;
import com.ralrara.vrops.adapter.external.PureRestClientCredential;
import com.ralrara.vrops.adapter.external.PureRestClientFactory;
import com.ralrara.vrops.adapter.external.Rest2xClient;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.array.StandInArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The collectors follow the REST API version of a stand-in array, reached as the adapter reaches it.
 */
class PureCollectorFactoryTest {

    private final Logger logger = new Logger("test");

    @TempDir
    Path data;

    private StandInArray array;

    @AfterEach
    void stopArray() {
        array.stop();
    }

    @Test
    void rest2ArrayGetsRest2Collectors() throws Exception {
        Map<String, Collector> collectors = collectorsOfArrayServing("\"1.19\", \"2.4\"");

        assertEquals(FlashArrayPodRest2XCollector.class, collectors.get("Pod").getClass());
        assertFalse(collectors.containsKey("FileSystem"));
    }

    @Test
    void fileSystemCollectorsFromRest27() throws Exception {
        Map<String, Collector> collectors = collectorsOfArrayServing("\"1.19\", \"2.7\"");

        assertEquals(FlashArrayFileSystemRest2XCollector.class, collectors.get("FileSystem").getClass());
        assertEquals(FlashArrayPodRest2XCollector.class, collectors.get("Pod").getClass());
    }

    @Test
    void rest1ArrayGetsRest1Collectors() throws Exception {
        Map<String, Collector> collectors = collectorsOfArrayServing("\"1.17\", \"1.19\"");

        assertEquals(FlashArrayPodCollector.class, collectors.get("Pod").getClass());
        assertEquals(FlashArrayProtocolEndpointCollector.class, collectors.get("ProtocolEndpoint").getClass());
        assertFalse(collectors.containsKey("FileSystem"));
    }

    /** Collectors by kind; a kind given twice fails here. */
    private Map<String, Collector> collectorsOfArrayServing(String versions) throws Exception {
        Files.writeString(data.resolve("api_version.json"), "{\"version\": [" + versions + "]}");
        Files.writeString(data.resolve("credentials.json"),
                "{\"users\": [{\"username\": \"pureuser\", \"password\": \"secret\", \"api_token\": \"token-1\"}]}");
        array = StandInArray.start(data);
        String hostname = "127.0.0.1:" + array.port();

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("array", array.certificate());
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trusted);
        TrustManager trustManager = trustManagerFactory.getTrustManagers()[0];

        PureClientInitializer initializer = new PureClientInitializer(logger, new PureRestClientFactory(logger));
        PureRestClient pureRestClient = initializer.initAndGetRest1xClient(
                new PureRestClientCredential("pureuser", "secret", hostname), trustManager);
        Rest2xClient rest2xClient = initializer.initAndGetRest2xClient(
                new ApiClientCredentials("pureuser", null, null, null, null, "secret", hostname, "CREDENTIALS"),
                (host, session) -> true, new PureCustomSSLSocketFactory(new AdapterLoggerFactory(), trustManager));

        Collection<Collector> collectors = new PureCollectorFactory(logger, pureRestClient, rest2xClient).create();
        return collectors.stream().collect(Collectors.toMap(Collector::getResourceKind, Function.identity()));
    }
}
