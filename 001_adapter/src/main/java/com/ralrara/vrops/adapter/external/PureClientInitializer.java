/*
 * Creates and caches at most one REST 1.x client and one REST 2.x client per instance. For 1.x it
 * asks PureRestClientFactory for a client at API versions 1.19, 1.17 and 1.7 in turn, and keeps
 * the first one created without a PureException. For 2.x it builds a Rest2xClient from API client
 * credentials. Once a client is cached, later calls return it and ignore their arguments.
 */
package com.ralrara.vrops.adapter.external;

import com.google.common.base.Preconditions;
import com.integrien.alive.common.adapter3.CustomSSLSocketFactory;
import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.PureApiVersion;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.exceptions.PureException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

public class PureClientInitializer {

   /**
    * 30,000 ms; PureRestClientFactory passes this as the HTTP timeout of every client config it
    * builds.
    */
   static final int REST_CALL_HTTP_TIMEOUT_MILLI = 30 * 1000;

   private final Logger logger;
   private PureRestClientFactory pureRestClientFactory;

   PureRestClient pureRestClient;
   Rest2xClient rest2xClient;

   public PureClientInitializer(Logger adapterLogger, PureRestClientFactory pureRestClientFactory) {
      this.logger = Preconditions.checkNotNull(adapterLogger);
      this.pureRestClientFactory = pureRestClientFactory;
   }

   public PureRestClient initAndGetRest1xClient(PureRestClientCredential credential, TrustManager trustManager) {
      // presume that if pureRestClient client has been initialized we don't need to handle creating a different one.
      if (pureRestClient != null) {
         return pureRestClient;
      }

      String[] apiVersionList = {"1.19", "1.17", "1.7"};
      Throwable cause = null;

      // try each version in order until one connects and authenticates
      for (String apiVersion : apiVersionList) {
         try {
            // The field is assigned only if create returns, so a failed version never leaves a
            // cached client behind. Exceptions other than PureException are not caught and end the
            // loop.
            pureRestClient = pureRestClientFactory.create(
                    credential,
                    PureApiVersion.fromString(apiVersion),
                    trustManager);
            return pureRestClient;
         } catch (PureException e) {
            // Stores the PureException's cause, not the exception itself, so the value may be
            // null.
            cause = e.getCause();
            logger.warn(String.format("Error while connecting and authenticating using REST API version %s.", apiVersion));
         }
      }
      // The last attempt's cause is kept, so an array out of reach still reads as down.
      throw new PureException("Error while connecting to any usable REST API version, bailing out.", cause);
   }

   public Rest2xClient initAndGetRest2xClient(
           ApiClientCredentials credential,
           HostnameVerifier hostnameVerifier,
           CustomSSLSocketFactory customSSLSocketFactory) {
      if (rest2xClient != null) {
         return rest2xClient;
      }

      rest2xClient = new Rest2xClient(logger, hostnameVerifier, customSSLSocketFactory, credential);
      return rest2xClient;
   }
}
