package com.ralrara.vrops.adapter.external;

/**
 * Username and password credentials of the REST 1.x client: the subset of ApiClientCredentials
 * that a session login needs, with the same endpoint.
 */
public class PureRestClientCredential extends ApiClientCredentials {

   private static final long serialVersionUID = 1L;

   public PureRestClientCredential(String username, String password, String hostname) {
      // Only username, password and hostname are set; every other credential field is passed as
      // null.
      super(username, null, null, null, null, password, hostname, null);
   }
}
