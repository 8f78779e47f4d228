/*
 * Builds REST 1.x client configurations and clients for an array from a username and password
 * credential. Every config turns the hostname into an https endpoint and uses the requested API
 * version, or 1.7 when none is given. It also sets a client name with the adapter version, a
 * fixed-delay retry strategy, the shared 30-second timeout and a session opened on init. The
 * adapter version is read once, in the constructor, from a version.txt properties file and reused
 * for every config. When a trust manager is given, it is added and hostname verification is set to
 * be ignored; without one, certificate errors are not ignored.
 */
package com.ralrara.vrops.adapter.external;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.AbstractPureRestClient;
import com.ralrara.rest.PureApiVersion;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.PureRestClientConfig;
import com.ralrara.rest.RetryStrategies;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.annotation.Nullable;
import javax.net.ssl.TrustManager;

public class PureRestClientFactory {

    private static final PureApiVersion DEFAULT_API_VERSION = PureApiVersion.fromString("1.7");
    private static final String CLIENT_NAME = "RalraRaAdapter-vROPS";
    private static final String UNKNOWN_VERSION = "UnknownVersion";
    private static final String FALLBACK_ADAPTER_HOME = "/usr/lib/vmware-vcops/user/plugins/inbound";
    private static final String VERSION_TXT = "version.txt";

    /**
     * Passed to RetryStrategies.fixedDelay together with the 500 ms delay below.
     */
    private static final long REST_CALL_NUM_RETRY = 3;
    private static final long REST_CALL_DELAY_RETRY_MILLI = 500;

    private final String adapterVersion;
    private final Logger logger;

    public PureRestClientFactory(Logger adapterLogger) {
        this.logger = Preconditions.checkNotNull(adapterLogger);
        // Runs file I/O inside the constructor. A missing or unreadable file falls back to
        // UnknownVersion, but a file lacking one of the three properties throws
        // NullPointerException out of the constructor.
        this.adapterVersion = loadVersionFromVersionTxt();
    }

    public PureRestClient create(PureRestClientCredential credential) {
        return create(credential, DEFAULT_API_VERSION, null);
    }

    /**
     * Both shorter overloads pin the API version to 1.7, and the one-argument form also passes a
     * null trust manager.
     */
    public PureRestClient create(PureRestClientCredential credential, @Nullable TrustManager trustManager) {
        return create(credential, DEFAULT_API_VERSION, trustManager);
    }

    public PureRestClient create(PureRestClientCredential credential, PureApiVersion apiVersion, @Nullable TrustManager trustManager) {
        return AbstractPureRestClient.create(createPureRestClientConfigHelper(credential, apiVersion, trustManager));
    }

    /**
     * Returns only the config, at version 1.7, without creating a client.
     */
    public PureRestClientConfig createPureRestClientConfig(PureRestClientCredential credential, TrustManager trustManager) {
        return createPureRestClientConfigHelper(credential, DEFAULT_API_VERSION, trustManager);
    }

    private PureRestClientConfig createPureRestClientConfigHelper(
            PureRestClientCredential credential, PureApiVersion apiVersion, TrustManager trustManager) {
        // A null credential fails here with NullPointerException before any field is read. A null
        // or empty hostname fails next, in generateEndpoint, with IllegalArgumentException.
        Preconditions.checkNotNull(credential);
        final String endpoint = generateEndpoint(credential.getHostname());
        PureRestClientConfig.Builder pureRestClientBuilder =
                PureRestClientConfig.newBuilder(credential.getUsername(),
                                credential.getPassword(),
                                endpoint,
                                apiVersion)
                        .setClientInfo(CLIENT_NAME, adapterVersion)
                        .setRetryStrategy(RetryStrategies.fixedDelay(REST_CALL_NUM_RETRY, REST_CALL_DELAY_RETRY_MILLI))
                        .setHttpTimeoutMillis(PureClientInitializer.REST_CALL_HTTP_TIMEOUT_MILLI)
                        .setCreateSessionOnInit(true);

        if (trustManager == null) {
            pureRestClientBuilder.setIgnoreCertificateError(false);
        } else {
            pureRestClientBuilder
                    .addTrustManager(trustManager)
                    .setIgnoreHostnameVerifier();
        }
        return pureRestClientBuilder.build();
    }

    public static final String generateEndpoint(String hostname) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(hostname), "hostname cannot be empty");
        return String.format("https://%s/api/", hostname.trim());
    }

    /*
     * Reads the adapter version from version.txt under ADAPTER_HOME, falling back to
     * /usr/lib/vmware-vcops/user/plugins/inbound when ADAPTER_HOME is not set.
     * Returns UNKNOWN_VERSION if the file cannot be read.
     */
    private String loadVersionFromVersionTxt() {
        final String adapterHome = Strings.isNullOrEmpty(System.getProperty("ADAPTER_HOME")) ?
                FALLBACK_ADAPTER_HOME : System.getProperty("ADAPTER_HOME");
        // Resolves to <home>/RalraRaAdapter/conf/version.txt.
        File versionFile = Paths.get(adapterHome, "RalraRaAdapter", "conf", VERSION_TXT).toFile();
        try (InputStream versionFileInputStream = Files.newInputStream(versionFile.toPath())) {
            Properties versionTxtProperties = new Properties();
            versionTxtProperties.load(versionFileInputStream);

            String majorVersion = Preconditions.checkNotNull(versionTxtProperties
                    .getProperty("Major-Version"), "Major-Version property was not found in the version.txt file");
            String minorVersion = Preconditions.checkNotNull(versionTxtProperties
                    .getProperty("Minor-Version"), "Minor-Version property was not found in the version.txt file");
            String buildNumber = Preconditions.checkNotNull(versionTxtProperties
                    .getProperty("Implementation-Version"), "Implementation-Version property was not found in the version.txt file");
            // Example: Major-Version 4, Minor-Version 2 and Implementation-Version 17 give 4.2.17.
            return String.format("%s.%s.%s", majorVersion, minorVersion, buildNumber);
        } catch (IOException e) {
            // Only IOException is caught here, so the checkNotNull failures above propagate to the
            // caller.
            logger.error("version.txt file not found at: " + versionFile.getAbsolutePath());
            return UNKNOWN_VERSION;
        }
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }
}
