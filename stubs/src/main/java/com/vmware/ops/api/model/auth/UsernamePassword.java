// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.auth;

/**
 * The user name and password a client signs in with.
 */
public class UsernamePassword {

    private final String username;
    private final String password;

    public UsernamePassword(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
