package com.ralrara.vrops.adapter.external;

import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.vrops.adapter.PureCustomSSLSocketFactory;
import com.ralrara.vrops.adapter.model.rest2x.Hosts;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import org.junit.jupiter.api.Test;

import stubs.server.StandInServer;

import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/**
 * Rest2xClient against a server that signs in like the array and fails the second page of the host list.
 */
class Rest2xClientTest {

    @Test
    void aClientErrorOnALaterPageEndsTheList() throws Exception {
        // The server signs in like the array: version 2.0, an API token, then a session id in the
        // x-auth-token header. A host request without a query gets page one, with one host and
        // continuation token "1". A request with any query gets a 400.
        StandInServer server = StandInServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/api_version")) {
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.readTree("{\"version\": [\"2.0\"]}"));
            } else if (path.equals("/api/1.19/auth/apitoken")) {
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.readTree("{\"api_token\": \"token-1\"}"));
            } else if (path.equals("/api/2.0/login")) {
                exchange.getResponseHeaders().set("x-auth-token", "session-1");
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.readTree("{\"items\": []}"));
            } else if (exchange.getRequestURI().getQuery() == null) {
                StandInServer.sendJson(exchange, 200, StandInServer.JSON.readTree(
                        "{\"continuation_token\": \"1\", \"items\": [{\"name\": \"esx-host1\"}]}"));
            } else {
                StandInServer.sendJson(exchange, 400, StandInServer.JSON.readTree("{\"errors\": [{\"message\": \"Invalid token\"}]}"));
            }
        });
        try {
            Rest2xClient client = new Rest2xClient(new Logger("test"), (host, session) -> true,
                    new PureCustomSSLSocketFactory(new AdapterLoggerFactory(),
                            Rest1xVersionFallbackTest.trusting(server.certificate())),
                    new ApiClientCredentials("pureuser", null, null, null, null, "secret", "127.0.0.1:" + server.port(),
                            "CREDENTIALS"));

            // Preemptive, so a client that keeps retrying or paging after the 400 fails here
            // instead of hanging the build.
            List<Hosts> hosts = assertTimeoutPreemptively(Duration.ofSeconds(10), client::listHosts);

            // The host from page one is kept: the 400 ends the list and does not throw.
            assertEquals(1, hosts.size());
        } finally {
            server.stop();
        }
    }
}
