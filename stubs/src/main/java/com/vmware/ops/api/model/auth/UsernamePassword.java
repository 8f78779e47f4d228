package com.vmware.ops.api.model.auth;

/**
 * Stand-in for the host platform's API client: the user name and password a client signs in with.
 */
public class UsernamePassword {

    private final String username;
    private final String password;

    public UsernamePassword(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
