// Stand-in for the host monitoring platform's SDK: the configuration the host gives an adapter instance.
package com.integrien.alive.common.adapter3.config;

/**
 * The adapter instance resource, and the credentials of the host's own API.
 */
public class AdapterConfig {
    private final ResourceConfig adapterInstResource;
    private final AdapterCredentials adapterCredentials;

    public AdapterConfig(ResourceConfig adapterInstResource, AdapterCredentials adapterCredentials) {
        this.adapterInstResource = adapterInstResource;
        this.adapterCredentials = adapterCredentials;
    }

    public ResourceConfig getAdapterInstResource() {
        return adapterInstResource;
    }

    public AdapterCredentials getAdapterCredentials() {
        return adapterCredentials;
    }

    /** A user name and password for the host's own API. */
    public static class AdapterCredentials {
        private final String userName;
        private final String password;

        public AdapterCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
