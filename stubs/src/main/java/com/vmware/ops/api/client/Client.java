// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.client;

import com.vmware.ops.api.client.controllers.ResourcesClient;
import com.vmware.ops.api.model.auth.UsernamePassword;

import java.nio.file.Paths;
import java.util.Objects;

/**
 * The client of the host's API. There is no network: the resources it answers about come from the
 * vSphere inventory file named by the system property {@code VSPHERE_INVENTORY} (none set: an empty inventory).
 */
public class Client {

    /** System property naming the inventory JSON file. */
    public static final String INVENTORY_PROPERTY = "VSPHERE_INVENTORY";

    private final ClientConfig config;

    private Client(ClientConfig config) {
        this.config = config;
    }

    /** Signs in (asks the credential retriever, as for a token) and gives the client of the resource calls. */
    public ResourcesClient resourcesClient() {
        // Credentials are only checked for null and serverUrl is never read; the real client signs
        // in at that server for a token.
        Objects.requireNonNull(config.credentialRetriever.retrieve(), "no credentials to sign in with");
        String inventory = System.getProperty(INVENTORY_PROPERTY);
        return new ResourcesClient(inventory == null ? null : Paths.get(inventory));
    }

    /** Where and how a client signs in. */
    public static class ClientConfig {

        private final CredentialRetriever credentialRetriever;
        private final String serverUrl;

        private ClientConfig(CredentialRetriever credentialRetriever, String serverUrl) {
            this.credentialRetriever = credentialRetriever;
            this.serverUrl = serverUrl;
        }

        public static Builder builder() {
            return new Builder();
        }

        public Client newClient() {
            return new Client(this);
        }

        /** Builds a {@link ClientConfig}. */
        public static class Builder {

            private CredentialRetriever credentialRetriever;
            private String serverUrl;

            public Builder tokenAuth(CredentialRetriever credentialRetriever) {
                this.credentialRetriever = credentialRetriever;
                return this;
            }

            public Builder serverUrl(String serverUrl) {
                this.serverUrl = serverUrl;
                return this;
            }

            public ClientConfig build() {
                return new ClientConfig(credentialRetriever, serverUrl);
            }
        }

        /** Gives the credentials each time a token is asked for. */
        @FunctionalInterface
        public interface CredentialRetriever {
            UsernamePassword retrieve();
        }
    }
}
