// Stand-in for the array's REST 1.x client library: what a client connects to, as whom, and how.
package com.ralrara.rest;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;

/** Settings of one REST 1.x client; made with {@link #newBuilder}. */
public final class PureRestClientConfig {

    final String username;
    final String password;
    /** Base URL ending in "/api/"; the version and the path are appended to it. */
    final String endpoint;
    final PureApiVersion apiVersion;
    String clientName;
    String clientVersion;
    RetryStrategy retryStrategy;
    int httpTimeoutMillis;
    boolean createSessionOnInit;
    boolean ignoreCertificateError;
    final List<TrustManager> trustManagers = new ArrayList<>();
    boolean ignoreHostnameVerifier;

    private PureRestClientConfig(String username, String password, String endpoint, PureApiVersion apiVersion) {
        this.username = username;
        this.password = password;
        this.endpoint = endpoint;
        this.apiVersion = apiVersion;
    }

    public static Builder newBuilder(String username, String password, String endpoint, PureApiVersion apiVersion) {
        return new Builder(new PureRestClientConfig(username, password, endpoint, apiVersion));
    }

    public PureApiVersion getApiVersion() {
        return apiVersion;
    }

    public static final class Builder {

        private final PureRestClientConfig config;

        private Builder(PureRestClientConfig config) {
            this.config = config;
        }

        public Builder setClientInfo(String clientName, String clientVersion) {
            config.clientName = clientName;
            config.clientVersion = clientVersion;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            config.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setHttpTimeoutMillis(int httpTimeoutMillis) {
            config.httpTimeoutMillis = httpTimeoutMillis;
            return this;
        }

        public Builder setCreateSessionOnInit(boolean createSessionOnInit) {
            config.createSessionOnInit = createSessionOnInit;
            return this;
        }

        /** With true, any certificate and any host name are accepted. */
        public Builder setIgnoreCertificateError(boolean ignoreCertificateError) {
            config.ignoreCertificateError = ignoreCertificateError;
            return this;
        }

        public Builder addTrustManager(TrustManager trustManager) {
            config.trustManagers.add(trustManager);
            return this;
        }

        /** Accepts a certificate whatever host name it is issued for. */
        public Builder setIgnoreHostnameVerifier() {
            config.ignoreHostnameVerifier = true;
            return this;
        }

        public PureRestClientConfig build() {
            return config;
        }
    }
}
