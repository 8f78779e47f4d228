/*
 * Asks an array for the highest REST API version it supports. It sends one GET to the api_version
 * path under the credential's endpoint, with no credentials attached, and returns the latest
 * version from the parsed reply.
 */
package com.ralrara.vrops.adapter.external;

import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.vrops.adapter.model.rest2x.ApiVersion;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class FlashArrayApiVersionUtil {
    private final Logger logger;

    public FlashArrayApiVersionUtil(AdapterLoggerFactory loggerFactory) {
        logger = loggerFactory.getLogger(FlashArrayApiVersionUtil.class);
    }

    public String getLatestSupportedVersion(PureRestClientCredential credentials) {
        final RestTemplate restTemplate = new RestTemplate();

        final String requestUri = credentials.getEndpoint() + "api_version";
        // A new RestTemplate with default settings is made on each call, and the empty entity
        // sends no body or extra headers.
        final ResponseEntity<ApiVersion> response = restTemplate.exchange(requestUri,
                HttpMethod.GET, new HttpEntity(null), ApiVersion.class);

        return response.getBody().getLatestVersion();
    }
}
