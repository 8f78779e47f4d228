/*
 * Wraps a versioned, paginated JSON REST API behind typed Java calls, using one Spring
 * RestTemplate set up with the caller's TLS hostname verifier and socket factory. Construction
 * first reads the list of API versions and picks the version that goes into every later path. It
 * then logs in, either by exchanging a signed JWT for an OAuth2 bearer token or, for
 * username/password credentials, by swapping an API token for a session x-auth-token. Each public
 * lister or getter builds query parameters and delegates to getList. getList adds the matching
 * auth header, follows continuation tokens, and retries once after a token refresh on a 401.
 * Single-object getters pass the list through getOnlyItem, so they yield null unless exactly one
 * item comes back.
 */
package com.ralrara.vrops.adapter.external;

import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.vrops.adapter.model.Port;
import com.ralrara.vrops.adapter.model.rest2x.Alert;
import com.ralrara.vrops.adapter.model.rest2x.ApiToken;
import com.ralrara.vrops.adapter.model.rest2x.ApiVersion;
import com.ralrara.vrops.adapter.model.rest2x.Array;
import com.ralrara.vrops.adapter.model.rest2x.ArrayConnection;
import com.ralrara.vrops.adapter.model.rest2x.ArrayPerformance;
import com.ralrara.vrops.adapter.model.rest2x.ArraySpace;
import com.ralrara.vrops.adapter.model.rest2x.Connection;
import com.ralrara.vrops.adapter.model.rest2x.Directory;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryExport;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryPerformance;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryQuota;
import com.ralrara.vrops.adapter.model.rest2x.DirectorySnapshot;
import com.ralrara.vrops.adapter.model.rest2x.FileSystem;
import com.ralrara.vrops.adapter.model.rest2x.HostGroups;
import com.ralrara.vrops.adapter.model.rest2x.HostPerformanceBalance;
import com.ralrara.vrops.adapter.model.rest2x.HostPerformanceByArray;
import com.ralrara.vrops.adapter.model.rest2x.Hosts;
import com.ralrara.vrops.adapter.model.rest2x.NetworkInterfacePerformance;
import com.ralrara.vrops.adapter.model.rest2x.Offload;
import com.ralrara.vrops.adapter.model.rest2x.PodPerformanceReplicationByArray;
import com.ralrara.vrops.adapter.model.rest2x.PodReplicaLinkPerformanceReplication;
import com.ralrara.vrops.adapter.model.rest2x.Pods;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupSnapshots;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroups;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupsReplicationPerformanceArray;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupsWithTargets;
import com.ralrara.vrops.adapter.model.rest2x.RelatedResource;
import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;
import com.ralrara.vrops.adapter.model.rest2x.ResourceSpace;
import com.ralrara.vrops.adapter.model.rest2x.VolumeGroups;
import com.ralrara.vrops.adapter.model.rest2x.VolumeSnapshots;
import com.ralrara.vrops.adapter.model.rest2x.Volumes;
import com.ralrara.vrops.adapter.model.rest2x.response.AlertResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ArrayConnectionResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ArrayPerformanceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ArrayResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ArraySpaceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ConnectionResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.DirectoryExportResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.DirectoryPerformanceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.DirectoryQuotaResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.DirectoryResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.DirectorySnapshotResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.FileSystemResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.GenericListResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.HostGroupsResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.HostPerformanceBalanceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.HostPerformanceByArrayResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.HostResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.NetworkInterfacePerformanceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.OffloadResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.PodPerformanceReplicationByArrayResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.PodReplicaLinkPerformanceReplicationResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.PodResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.PortResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupSnapshotTransfer;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupSnapshotTransferResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupSnapshotsResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupsReplicationPerformanceArrayResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupsWithTargetsResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.RelatedResourceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ResourcePerformanceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.ResourceSpaceResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.VolumeGroupResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.VolumeResponse;
import com.ralrara.vrops.adapter.model.rest2x.response.VolumeSnapshotResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class Rest2xClient {

    /**
     * Header name used in both directions: it is read from the login response to get the session
     * token, then sent on every request in username/password mode.
     */
    public static final String X_AUTH_TOKEN = "x-auth-token";
    /**
     * Credential type that selects username/password session login; any other type value,
     * including null because equals is called on this constant, selects client (JWT) auth.
     */
    public static final String USERNAME_PASSWORD_CREDENTIALS = "CREDENTIALS";

    private final Logger logger;

    /**
     * Built once in the constructor and shared by version discovery, both login flows and every
     * data call.
     */
    private final RestTemplate restTemplate;
    private final String baseUri;
    /**
     * Session token for username/password mode; written by updateAuthTokens at construction and
     * again after a 401.
     */
    private String xAuthToken;
    /**
     * Version string such as 2.17 chosen by retrieveApiVersion; it is inserted between the base
     * URI and each resource path and also parsed by the major and minor getters.
     */
    private String apiVersion;
    /**
     * Fixed at construction from the credential type; decides which token field is filled and
     * which header getAuthenticatedHttpHeaders sends.
     */
    private final boolean isClientAuth;
    private final JwtUtils jwtUtils;
    /**
     * Replaced by refreshAccessTokenAsNeeded when close to expiry and by updateAuthTokens after a
     * 401.
     */
    private String accessToken; // for REST 2.x token client auth
    /**
     * Kept so tokens can be obtained again later, on refresh or on a 401 retry.
     */
    private final ApiClientCredentials credentials;

    /**
     * Order matters: restTemplate must exist before retrieveApiVersion uses it, and
     * updateAuthTokens runs last because it needs credentials, isClientAuth, jwtUtils and, for
     * session login, apiVersion for the /login path. Exceptions from version discovery or login
     * propagate out of the constructor.
     */
    public Rest2xClient(Logger logger, HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory, ApiClientCredentials credentials) {
        this.logger = logger;
        this.baseUri = credentials.getEndpoint();
        this.restTemplate = createRestTemplate(hostnameVerifier, sslSocketFactory);
        this.retrieveApiVersion();
        this.jwtUtils = new JwtUtils(this.logger);
        this.credentials = credentials;
        this.isClientAuth = !USERNAME_PASSWORD_CREDENTIALS.equals(credentials.getType());
        this.updateAuthTokens();
    }

    /**
     * Gets a fresh token for whichever mode is active and overwrites the previous one; called at
     * construction and from getList on the first 401 of a page.
     */
    private void updateAuthTokens() {
        if (this.isClientAuth) {
            this.accessToken = this.getApiClientAccessToken(this.credentials);
        } else {
            this.xAuthToken = this.getXAuthToken();
        }
    }

    /**
     * Takes the text before the first dot, so 2.17 gives 2; apiVersion must already be set, and a
     * non-numeric part throws NumberFormatException.
     */
    public int getApiVersionMajor() {
        return Integer.parseInt(this.apiVersion.split("\\.")[0]);
    }

    /**
     * Takes the text between the first and second dot, so 2.17 gives 17; a version with no dot
     * throws ArrayIndexOutOfBoundsException.
     */
    public int getApiVersionMinor() {
        return Integer.parseInt(this.apiVersion.split("\\.")[1]);
    }


    /**
     * Filters by one host name and expects one match; getOnlyItem turns zero or several matches
     * into null.
     */
    public HostPerformanceByArray getHostPerformanceByArray(String hostname) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        // put replaces any existing value for the key, so exactly one names value is sent.
        uriParams.put("names", Collections.singletonList(hostname));
        List<HostPerformanceByArray> result = this.getList(uriParams, "/hosts/performance/by-array", HostPerformanceByArrayResponse.class, false);
        return this.getOnlyItem(result);
    }

    public ResourcePerformance getHostPerformance(String hostname) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(hostname));
        List<ResourcePerformance> result = this.getList(uriParams, "/hosts/performance", ResourcePerformanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    /**
     * Same single-name pattern applied to a host group; a name that matches nothing returns null
     * rather than throwing.
     */
    public ResourcePerformance getHostGroupPerformance(String hostGroupName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(hostGroupName));
        List<ResourcePerformance> result = this.getList(uriParams, "/host-groups/performance", ResourcePerformanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public ResourceSpace getHostSpace(String hostname) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(hostname));
        List<ResourceSpace> result = this.getList(uriParams, "/hosts/space", ResourceSpaceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public ResourceSpace getHostGroupSpace(String hostGroupName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(hostGroupName));
        List<ResourceSpace> result = this.getList(uriParams, "/host-groups/space", ResourceSpaceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public HostPerformanceBalance getHostPerformanceBalance(String hostname) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(hostname));
        List<HostPerformanceBalance> result = this.getList(uriParams, "/hosts/performance/balance", HostPerformanceBalanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public HostPerformanceByArray getHostGroupPerformanceByArray(String hostGroupName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(hostGroupName));
        List<HostPerformanceByArray> result = this.getList(uriParams, "/host-groups/performance/by-array", HostPerformanceByArrayResponse.class, false);
        return this.getOnlyItem(result);
    }

    /**
     * The isDebugEnabled check means the concatenated string, and so the body's toString, is only
     * built when debug output is on.
     */
    private void maybeDebugLogResponse(Object body) {
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("Got response: " + body);
        }
    }

    /**
     * Pod names go through the names parameter like the other single-resource lookups, and zero or
     * several replica-link entries give null.
     */
    public PodReplicaLinkPerformanceReplication getPodReplicaLinksPerformanceReplication(String podName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(podName));
        List<PodReplicaLinkPerformanceReplication> result = this.getList(uriParams, "/pod-replica-links/performance/replication", PodReplicaLinkPerformanceReplicationResponse.class, false);
        return this.getOnlyItem(result);
    }

    public PodPerformanceReplicationByArray getPodPerformanceReplicationByArray(String podName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(podName));
        List<PodPerformanceReplicationByArray> result = this.getList(uriParams, "/pods/performance/replication/by-array", PodPerformanceReplicationByArrayResponse.class, false);
        return this.getOnlyItem(result);
    }

    /**
     * Passes getTotal=true, so getList returns the response's total list from the first page
     * instead of its items; getOnlyItem then takes that list's single entry.
     */
    public NetworkInterfacePerformance getNetworkInterfacePerformance() {

        List<NetworkInterfacePerformance> result = this.getList(null, "/network-interfaces/performance", NetworkInterfacePerformanceResponse.class, true);
        return this.getOnlyItem(result);
    }

    public DirectoryPerformance getDirectoryPerformance(String directoryName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(directoryName));
        List<DirectoryPerformance> result = this.getList(uriParams, "/directories/performance", DirectoryPerformanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    /**
     * No filter and no size limit: getList follows continuation tokens until every page has been
     * collected.
     */
    public List<FileSystem> listFileSystems() {

        return this.getList(null, "/file-systems", FileSystemResponse.class, false);
    }

    public List<Hosts> listHosts() {

        return this.getList(null, "/hosts", HostResponse.class, false);
    }

    public List<HostGroups> listHostGroups() {

        return this.getList(null, "/host-groups", HostGroupsResponse.class, false);
    }

    /**
     * Returns relation records that link host groups to hosts rather than either resource itself;
     * the same RelatedResourceResponse type serves the other relation listings below.
     */
    public List<RelatedResource> listHostGroupsWithHost() {

        return this.getList(null, "/host-groups/hosts", RelatedResourceResponse.class, false);
    }

    /**
     * A null name sends no names parameter and lists every offload; getList treats the empty map
     * the same as null.
     */
    public List<Offload> listOffloads(String name) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        if (name != null) {
            uriParams.put("names", Collections.singletonList(name));
        }

        return this.getList(uriParams, "/offloads", OffloadResponse.class, false);
    }

    /**
     * Filters snapshots by their source group through source_names, not names.
     */
    public List<ProtectionGroupSnapshots> listProtectionGroupSnapshots(String name) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("source_names", Collections.singletonList(name));
        return this.getList(uriParams, "/protection-group-snapshots", ProtectionGroupSnapshotsResponse.class, false);
    }

    public List<Pods> listPods() {

        return this.getList(null, "/pods", PodResponse.class, false);
    }

    public ResourcePerformance getPodPerformance(String podName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(podName));
        List<ResourcePerformance> result = this.getList(uriParams, "/pods/performance", ResourcePerformanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public List<Directory> listDirectories() {

        return this.getList(null, "/directories", DirectoryResponse.class, false);
    }

    public List<ProtectionGroups> listProtectionGroups() {

        return this.getList(null, "/protection-groups", ProtectionGroupResponse.class, false);
    }

    public List<ProtectionGroupsWithTargets> listProtectionGroupsWithTargets() {
        return this.getList(null, "/protection-groups/targets", ProtectionGroupsWithTargetsResponse.class, false);
    }

    public List<RelatedResource> listProtectionGroupsWithHosts() {
        return this.getList(null, "/protection-groups/hosts", RelatedResourceResponse.class, false);
    }

    public List<RelatedResource> listProtectionGroupsWithHostGroups() {
        return this.getList(null, "/protection-groups/host-groups", RelatedResourceResponse.class, false);
    }

    public List<RelatedResource> listProtectionGroupsWithVolumes() {
        return this.getList(null, "/protection-groups/volumes", RelatedResourceResponse.class, false);
    }

    /**
     * startTime must be non-null because it is converted with toString; it is sent as start_time
     * alongside the single group name.
     */
    public List<ProtectionGroupsReplicationPerformanceArray> listProtectionGroupsReplicationPerformance(final String protectionGroupName, final Long startTime) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(protectionGroupName));
        uriParams.put("start_time", Collections.singletonList(startTime.toString()));
        return this.getList(uriParams, "/protection-groups/performance/replication/by-array", ProtectionGroupsReplicationPerformanceArrayResponse.class, false);
    }

    public List<DirectoryExport> listDirectoryExports() {

        return this.getList(null, "/directory-exports", DirectoryExportResponse.class, false);
    }

    public List<DirectorySnapshot> listDirectorySnapshots() {

        return this.getList(null, "/directory-snapshots", DirectorySnapshotResponse.class, false);
    }

    public List<DirectoryQuota> listDirectoryQuotas() {

        return this.getList(null, "/directory-quotas", DirectoryQuotaResponse.class, false);
    }

    /**
     * Unfiltered list that is expected to hold exactly one entry; any other count yields null.
     */
    public Array getArray() {
        List<Array> result = this.getList(null, "/arrays", ArrayResponse.class, false);
        return this.getOnlyItem(result);
    }

    public List<ArrayPerformance> listArrayPerformance() {
        return this.getList(null, "/arrays/performance", ArrayPerformanceResponse.class, false);
    }

    public List<ArrayConnection> listArrayConnections() {
        return this.getList(null, "/array-connections", ArrayConnectionResponse.class, false);
    }

    public ArraySpace getArraySpace() {
        List<ArraySpace> result = this.getList(null, "/arrays/space", ArraySpaceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public List<Port> listPorts() {
        return this.getList(null, "/ports", PortResponse.class, false);
    }

    /**
     * Like the snapshot listing, this filters by source group through source_names.
     */
    public List<ProtectionGroupSnapshotTransfer> listProtectionGroupSnapshotTransfer(final String protectionGroupName) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("source_names", Collections.singletonList(protectionGroupName));
        return this.getList(uriParams, "/protection-group-snapshots/transfer", ProtectionGroupSnapshotTransferResponse.class, false);
    }

    /**
     * When true, adds a filter expression that keeps only volumes whose subtype is
     * protocol_endpoint; when false, all volumes are listed with no filter.
     */
    public List<Volumes> listVolumes(boolean isProtocolEndpoint) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        if (isProtocolEndpoint) {
            uriParams.put("filter", Collections.singletonList("subtype='protocol_endpoint'"));
        }
        return this.getList(uriParams, "/volumes", VolumeResponse.class, false);
    }

    /**
     * resourceType becomes the query parameter name and resourceName its value, so a type T and
     * name N send T=N; a null resourceType lists all connections and ignores resourceName.
     */
    public List<Connection> listConnections(String resourceType, String resourceName) {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        if (resourceType != null) {
            uriParams.put(resourceType, Collections.singletonList(resourceName));
        }
        return this.getList(uriParams, "/connections", ConnectionResponse.class, false);
    }

    public ResourceSpace getVolumeSpace(String volumeName) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(volumeName));
        List<ResourceSpace> result = this.getList(uriParams, "/volumes/space", ResourceSpaceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public ResourcePerformance getVolumePerformance(String volumeName) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(volumeName));
        List<ResourcePerformance> result = this.getList(uriParams, "/volumes/performance", ResourcePerformanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public List<VolumeGroups> listVolumeGroups() {
        return this.getList(null, "/volume-groups", VolumeGroupResponse.class, false);
    }

    public List<VolumeSnapshots> listVolumeSnapshots() {
        return this.getList(null, "/volume-snapshots", VolumeSnapshotResponse.class, false);
    }

    public List<RelatedResource> listVolumeGroupsWithVolumes() {
        return this.getList(null, "/volume-groups/volumes", RelatedResourceResponse.class, false);
    }

    public ResourceSpace getVolumeGroupSpace(String volumeGroupName) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(volumeGroupName));
        List<ResourceSpace> result = this.getList(uriParams, "/volume-groups/space", ResourceSpaceResponse.class, false);
        return this.getOnlyItem(result);
    }

    public ResourcePerformance getVolumeGroupPerformance(String volumeGroupName) {
        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        uriParams.put("names", Collections.singletonList(volumeGroupName));
        List<ResourcePerformance> result = this.getList(uriParams, "/volume-groups/performance", ResourcePerformanceResponse.class, false);
        return this.getOnlyItem(result);
    }

    /**
     * Fetch alerts from the last 24 hours
     *
     * @return list of alerts
     */
    public List<Alert> listAlerts() {

        MultiValueMap<String, String> uriParams = new LinkedMultiValueMap<>();
        // The cutoff is the current time minus 86,400,000 ms in epoch milliseconds, so a call at t
        // ms sends filter updated>(t - 86400000), and the server applies the comparison.
        long updatedTime = Instant.now().minus(Duration.ofHours(24)).toEpochMilli();
        String condition = "updated>" + updatedTime;
        uriParams.put("filter", Collections.singletonList(condition));
        return this.getList(uriParams, "/alerts", AlertResponse.class, false);
    }

    /**
     * Generic pager where T is the item type and U the response wrapper holding items,
     * continuation_token and total. It returns the items of every page in order. On a non-2xx
     * status, an empty body or a handled 4xx, it returns the pages already collected instead of
     * throwing. When getTotal is true, it returns the first page's total field and stops.
     */
    public <T, U extends GenericListResponse<T>> List<T> getList(MultiValueMap<String, String> uriParams,
                                                                 String uriPath, Class<U> responseType, boolean getTotal) {
        // before REST client is used, check if the access token is still valid and possibly refresh it
        if (this.isClientAuth) {
            // The token is checked once per getList call, before the first page; a long paged
            // fetch is not re-checked between pages, and only a 401 triggers another refresh.
            this.refreshAccessTokenAsNeeded();
        }

        List<T> result = new ArrayList<>();

        try {
            String continuationToken = null;
            do {
                // The URI is rebuilt for every page from the base, version and path before the
                // query parameters are applied; uriParams is the caller's map and is modified in
                // place.
                UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUri(new URI(this.baseUri + this.apiVersion + uriPath));
                // A null map is replaced here so that a continuation token can be added to it.
                if (uriParams == null) {
                    uriParams = new LinkedMultiValueMap<>();
                }
                if (continuationToken != null) {
                    // put overwrites the previous page's token, so each request carries only the
                    // latest one; the first request carries none.
                    uriParams.put("continuation_token", Collections.singletonList(continuationToken));
                }
                uriBuilder.queryParams(uriParams);
                String requestUri = uriBuilder.build().toUriString();

                // At most two attempts per page: the first request and one retry after a 401 token
                // refresh.
                for (int attempt = 0; attempt < 2; attempt++) {
                    try {
                        // Headers are built inside the retry loop so that the retry picks up the
                        // token just written by updateAuthTokens.
                        ResponseEntity<U> response = restTemplate.exchange(
                                requestUri,
                                HttpMethod.GET,
                                new HttpEntity<>(this.getAuthenticatedHttpHeaders()),
                                responseType
                        );
                        // Returns the pages gathered so far rather than failing, and no later
                        // pages are requested.
                        if (!response.getStatusCode().is2xxSuccessful()) {
                            logger.error(String.format("Got error response back when fetching resource (status code: %d): %s",
                                    response.getStatusCode().value(),
                                    response.getStatusCode().getReasonPhrase()));
                            return result;
                        }
                        U body = response.getBody();
                        // An empty body also ends the fetch, keeping the pages already collected.
                        if (body == null) {
                            return result;
                        }
                        // total is returned as it is from the first page; that page's items and
                        // any further pages are ignored.
                        if (getTotal) {
                            return body.total;
                        }
                        // A null or empty token ends the outer do/while loop after this page.
                        continuationToken = body.continuation_token;
                        this.maybeDebugLogResponse(body);
                        // A page without items still moves the continuation token forward.
                        if (body.items != null) {
                            result.addAll(body.items);
                        }
                        break; // success — break retry loop

                    } catch (HttpClientErrorException e) {
                        // Only the first 401 triggers a token refresh and retry. A 401 on the
                        // retry, or any other 4xx, is logged and ends the fetch. Server (5xx)
                        // errors are not caught here and propagate to the caller.
                        if (e.getStatusCode() == HttpStatus.UNAUTHORIZED && attempt == 0) {
                            logger.warn("Received 401 Unauthorized — refreshing tokens and retrying...");
                            // Replaces the token in whichever mode is active; with client auth
                            // this skips the five-minute expiry check.
                            this.updateAuthTokens();
                            continue;
                        } else {
                            logger.warn("HTTP error when calling API: " + e.getMessage(), e);
                            // The exception is logged with its stack trace, and the pages already
                            // collected are returned.
                            return result;
                        }
                    }
                }
            } while (continuationToken != null && !continuationToken.isEmpty());

        } catch (URISyntaxException e) {
            // Wrapped as an unchecked exception so callers need not declare it; it comes only from
            // a malformed combination of base, version and path.
            throw new RuntimeException(e);
        }
        return result;
    }


    /**
     * Reads the current token field at call time and sets exactly one header, either
     * Authorization: Bearer or x-auth-token, to match the mode.
     */
    private HttpHeaders getAuthenticatedHttpHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (this.isClientAuth) {
            httpHeaders.add(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken);
        } else {
            httpHeaders.add(X_AUTH_TOKEN, this.xAuthToken);
        }
        return httpHeaders;
    }

    /**
     * Public so callers can refresh before other work; it returns at once in username/password
     * mode.
     */
    public void refreshAccessTokenAsNeeded() {
        if (!this.isClientAuth) {
            return; // no token to refresh
        }

        // The result of jwtUtils.getExpiration is compared with the current epoch seconds, so it
        // must be in seconds too.
        long actualExpirationInSeconds = this.jwtUtils.getExpiration(this.accessToken);
        long actualSeconds = System.currentTimeMillis() / 1000;

        // Refreshes when 300 seconds or fewer remain. With an expiry of 1000 and now at 650, 950
        // is not above 1000, so the token is kept. At 701, 1001 exceeds 1000, so a new token is
        // fetched.
        if (actualSeconds + TimeUnit.MINUTES.toSeconds(5) > actualExpirationInSeconds) {
            // we come up to the 5 minutes expiration boundary or we are already passed it
            // need to get a new token
            this.accessToken = this.getApiClientAccessToken(this.credentials);
        }
    }

    /**
     * Runs during construction with no auth headers, so the version endpoint must answer without
     * login. Only a 2xx response with a body sets apiVersion, and a body whose latest version is
     * null throws IllegalStateException.
     */
    private void retrieveApiVersion() {
        try {
            // There is no version segment here, because the version list sits directly under the
            // base URI.
            UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUri(new URI(this.baseUri + "api_version"));
            String requestUri = uriBuilder.toUriString();

            ResponseEntity<ApiVersion> response = restTemplate.exchange(requestUri, HttpMethod.GET,
                    new HttpEntity<>(null), ApiVersion.class);
            if (response.getStatusCode().is2xxSuccessful()) {
                ApiVersion apiVersionBody = response.getBody();
                if (apiVersionBody != null) {
                    if (this.logger.isDebugEnabled()) {
                        this.logger.debug(String.format("API versions available: %s", String.join(",", apiVersionBody.version)));
                    }
                    // use latest API version available
                    String latestVersion = apiVersionBody.getLatestVersion();
                    this.logger.info("Latest REST API version: " + latestVersion);
                    if (latestVersion == null) {
                        throw new IllegalStateException("Can not determine FlashArray REST API version");
                    }
                    this.apiVersion = latestVersion;
                }
            }
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    // Exchanges a signed JWT subject token for an OAuth2 access token
    private String getApiClientAccessToken(ApiClientCredentials credentials) {
        this.logger.debug("Method getApiClientAccessToken started.");
        // A new subject token is signed from the stored key and identity fields on every call, so
        // each refresh presents a fresh JWT.
        String jwtSubjToken = jwtUtils.generatePurityRest2ClientApiSubjToken(credentials.getPrivateKey(), credentials.getSubject(), credentials.getKeyId(), credentials.getClientId(), credentials.getIssuer());
        this.logger.info("Generated JWT subject token");

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        // Standard OAuth 2.0 token-exchange grant: the JWT is the subject token and its type is
        // declared as jwt, sent as a form-encoded body to match the content type set above.
        formData.add("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        formData.add("subject_token", jwtSubjToken);
        formData.add("subject_token_type", "urn:ietf:params:oauth:token-type:jwt");

        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(formData, httpHeaders);

        // The anonymous subclass keeps the generic Map<String, String> type so the JSON response
        // is read into a string map.
        ParameterizedTypeReference<Map<String, String>> stringMapType = new ParameterizedTypeReference<Map<String, String>>() {
        };
        // The token endpoint is on the credentials' hostname over HTTPS, independent of baseUri
        // and apiVersion.
        String oauthUrl = String.format("https://%s/oauth2/1.0/token", credentials.getHostname());
        ResponseEntity<Map<String, String>> response = this.restTemplate.exchange(oauthUrl, HttpMethod.POST, entity, stringMapType);

        if (response.getStatusCode().is2xxSuccessful()) {
            Map<String, String> responseBody = response.getBody();

            if (responseBody != null) {
                // Only the field names are logged, so the token value itself does not reach the
                // log.
                logger.debug(String.format("Access token response received with fields: %s", responseBody.keySet()));
                // Only access_token is used; expiry is later read from the token itself through
                // jwtUtils.
                return responseBody.get("access_token");
            } else {
                throw new RuntimeException("Got empty response back when asking for JWT Access Token");
            }
        } else {
            throw new RuntimeException(String.format("Got error response back when asking for JWT Access Token (status code: %d)", response.getStatusCode().value()));
        }
    }

    /**
     * First step of username/password login: it posts the username and password as form data to a
     * fixed 1.19 auth path, independent of the discovered apiVersion, and returns the api_token
     * field. A non-2xx status yields null.
     */
    private String getApiToken(ApiClientCredentials credentials) {
        HttpHeaders httpHeaders = new HttpHeaders();
        try {
            UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUri(new URI(this.baseUri + "1.19/auth/apitoken"));
            String requestUri = uriBuilder.build().toUriString();
            MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
            formData.add("username", credentials.getUsername());
            formData.add("password", credentials.getPassword());

            ResponseEntity<ApiToken> response = restTemplate.exchange(requestUri, HttpMethod.POST, new HttpEntity<>(formData, httpHeaders), ApiToken.class);
            if (!response.getStatusCode().is2xxSuccessful()) {
                return null;
            }
            return response.getBody().api_token;
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Second step: it sends the API token in an api-token header to <apiVersion>/login and takes
     * the session token from the first x-auth-token response header value. A missing or empty
     * header throws.
     */
    private String getXAuthToken() {
        String apiToken = this.getApiToken(this.credentials);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("api-token", apiToken);
        try {
            UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUri(new URI(this.baseUri + this.apiVersion + "/login"));
            String requestUri = uriBuilder.build().toUriString();

            // The body is read as a string but not used; only the response headers matter.
            ResponseEntity<String> response = restTemplate.exchange(requestUri, HttpMethod.POST, new HttpEntity<>(null, httpHeaders), String.class);
            if (!response.getStatusCode().is2xxSuccessful()) {
                return null;
            }
            List<String> xAuthTokens = response.getHeaders().get(X_AUTH_TOKEN);

            if (xAuthTokens != null && !xAuthTokens.isEmpty()) {
                return xAuthTokens.get(0);
            } else {
                throw new RuntimeException("Got empty response back when asking for x-auth-token");
            }
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each connection the factory opens gets the given hostname verifier and socket factory if it
     * is HTTPS; plain HTTP connections are left as they are. super.prepareConnection then applies
     * the factory's standard setup, such as timeouts and the request method.
     */
    private RestTemplate createRestTemplate(HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) {
        RestTemplate restTemplate = new RestTemplate();
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory() {

            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
                    sslConnection.setHostnameVerifier(hostnameVerifier);
                    sslConnection.setSSLSocketFactory(sslSocketFactory);
                }
                super.prepareConnection(connection, httpMethod);
            }
        };
        // Only the connect timeout is set here; no read timeout is configured in this method.
        requestFactory.setConnectTimeout(PureClientInitializer.REST_CALL_HTTP_TIMEOUT_MILLI);
        restTemplate.setRequestFactory(requestFactory);
        // Appended after the converters that RestTemplate registers by default.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        return restTemplate;
    }

    /**
     * Returns the single element, or null for a null list, an empty list or more than one element;
     * a name filter that matches two resources gives null rather than the first.
     */
    private <T> T getOnlyItem(final List<T> items) {
        if (items == null || items.size() != 1) {
            return null;
        }

        return items.get(0);
    }
}
