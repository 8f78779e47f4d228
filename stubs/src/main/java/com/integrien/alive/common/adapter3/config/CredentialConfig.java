// Stand-in for the host monitoring platform's SDK: the credential of an adapter instance.
package com.integrien.alive.common.adapter3.config;

import java.util.Map;

/**
 * A credential kind and its field values.
 */
public class CredentialConfig {
    private final String credentialKey;
    private final Map<String, String> fields;

    public CredentialConfig(String credentialKey, Map<String, String> fields) {
        this.credentialKey = credentialKey;
        this.fields = fields;
    }

    public String getCredentialKey() {
        return credentialKey;
    }

    /** The value of a credential field, or null when the credential has no such field. */
    public String getFieldValue(String field) {
        return fields.get(field);
    }
}
