/*
 * Discovers storage arrays through the Pure1 client and reports their metrics and open alerts to
 * the adapter framework. Discovery pages through the array list with continuation tokens and
 * registers each array as a FlashArray resource under the adapter instance. Arrays that are
 * registered but no longer returned are marked as not existing. Collection reruns discovery first,
 * then keeps only configured arrays whose ids the latest discovery returned, and collects each
 * metric in MetricsConfig.conversions and then the open alerts for them. The lazily built client
 * and the volatile list of active array ids are shared by test, discovery and collection.
 */
package com.ralrara.vrops.pure1.adapter;

import com.integrien.alive.common.adapter3.AdapterBase;
import com.integrien.alive.common.adapter3.CollectResult;
import com.integrien.alive.common.adapter3.DiscoveryParam;
import com.integrien.alive.common.adapter3.DiscoveryResult;
import com.integrien.alive.common.adapter3.IdentifierCredentialProperties;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.Relationships;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.TestParam;
import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.adapter3.describe.MultiLanguageDescriptionsDescribe;
import com.integrien.alive.common.adapter3.describe.NameDescribe;
import com.integrien.alive.common.adapter3.describe.ResourceIdentifierDescribe;
import com.integrien.alive.common.adapter3.describe.ResourceKindDescribe;
import com.integrien.alive.common.adapter3.events.EventFactory;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.ralrara.vrops.pure1.client.P1Client;
import com.ralrara.vrops.pure1.dto.PureAlertData;
import com.ralrara.vrops.pure1.dto.PureAlertItem;
import com.ralrara.vrops.pure1.dto.PureFlashArray;
import com.ralrara.vrops.pure1.dto.PureFlashArrays;
import com.ralrara.vrops.pure1.dto.PureMetricData;
import com.ralrara.vrops.pure1.dto.PureMetricDataPoint;
import com.ralrara.vrops.pure1.dto.PureMetricItem;
import com.ralrara.vrops.pure1.dto.PureResourceRef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Pure1Adapter extends AdapterBase {
    // Resource kinds
    public final static String FLASH_ARRAY_RESOURCE_KIND = "FlashArray";
    /**
     * Used as the adapter kind of every resource key that getFAResource builds.
     */
    private final static String ADAPTER_KIND = "Pure1Adapter";

    // Adapter folder
    public final static String ADAPTER_FOLDER_NAME = "Pure1Adapter";
    /**
     * Read from the conf folder under the directory that getAdapterDirectory returns.
     */
    private final static String DESCRIBE_XML_NAME = "describe.xml";

    // Config property parameter keys
    public final static String P1_URL_KEY = "P1_URL";
    /**
     * The proxy settings are optional; a proxy is built only when the host is non-empty, and a
     * missing port falls back to 80.
     */
    public final static String P1_HTTP_PROXY_HOST_KEY = "P1_HTTP_PROXY_HOST";
    public final static String P1_HTTP_PROXY_PORT_KEY = "P1_HTTP_PROXY_PORT";
    public final static String P1_HTTP_PROXY_USERNAME_KEY = "P1_HTTP_PROXY_USERNAME";
    public final static String P1_HTTP_PROXY_PASSWORD_KEY = "P1_HTTP_PROXY_PASSWORD";
    public final static String API_KEY_ID_KEY = "API_KEY_ID";
    public final static String PRIVATE_KEY_KEY = "PRIVATE_KEY";
    /**
     * Both lookback values count minutes before the current time, and they are re-read from the
     * instance identifiers before each metric and alert collection. The start must be larger than
     * the end, or the window is empty or reversed.
     */
    public final static String LOOKBACK_MIN_START_KEY = "LOOKBACK_MIN_START";
    public final static String LOOKBACK_MIN_END_KEY = "LOOKBACK_MIN_END"; // This is the end of the time window to collect metrics for.

    // Resource identifier keys
    public final static String ID_KEY = "Id";
    public final static String NAME_KEY = "Name";

    private final Logger logger;
    /**
     * These defaults apply only until fetchConfigProperties first overwrites them.
     */
    private int lookbackMinuteStart = 75; // 75 => 45 gives a 30 minute window.
    private int lookbackMinuteEnd = 45;   // For a 1 day resolution the start is moved to one day before this end.

    /**
     * Created on first use and then reused by test, discovery and collection, so later changes to
     * the connection settings do not rebuild it.
     */
    private P1Client p1Client;
    // Written by inventory discovery and read by metric and alert collection.
    private volatile List<String> activeFlashArrayIds;

    public Pure1Adapter() {
        // Passes nulls to the keyed constructor for the adapter key and id.
        this(null, null);
    }

    public Pure1Adapter(String adapterKey, Integer adapterId) {
        super(adapterKey, adapterId);
        // The base class supplies the logger factory, so it is usable here once super has run.
        this.logger = this.adapterLoggerFactory.getLogger(Pure1Adapter.class);
    }

    /**
     * Joins the ADAPTER_HOME system property with the adapter folder name, giving
     * <home>/Pure1Adapter. Throws NullPointerException when the property is unset and
     * IllegalArgumentException when the result is not a directory.
     */
    public static Path getAdapterDirectory() {
        String adapterHome = System.getProperty("ADAPTER_HOME");

        if (adapterHome == null) {
            throw new NullPointerException("ADAPTER_HOME is null");
        }

        Path result = Paths.get(adapterHome, ADAPTER_FOLDER_NAME);

        if (!Files.isDirectory(result)) {
            throw new IllegalArgumentException("ADAPTER_HOME = " + result + " is not a directory");
        }

        return result;
    }

    @Override
    public void onConfigure(ResourceStatus rs, ResourceConfig rc) {
    }

    @Override
    public boolean onTest(TestParam tp) {
        // This does some testing by obtaining an access token from P1.
        ResourceConfig rc = tp.getAdapterConfig().getAdapterInstResource();
        // This call sits outside the try block, so a failure while building the client propagates
        // instead of setting the error message.
        ensureP1ClientInitialized(rc);
        try {
            p1Client.getAccessToken();
            return true;
        } catch (Exception e) {
            logger.error("Getting Pure1 access token failed.", e);
            tp.setErrorMsg(e.getMessage());
        }

        return false;
    }

    /**
     * Builds the client settings from the instance: the URL and proxy host and port are
     * identifiers, while the API key id, private key and proxy username and password are
     * credentials.
     */
    P1Client.ConnectionDetails fetchCredentialProperties(ResourceConfig rc) {
        IdentifierCredentialProperties credProps = new IdentifierCredentialProperties(adapterLoggerFactory, rc);

        final String httpProxyHost = credProps.getIdentifier(P1_HTTP_PROXY_HOST_KEY);
        final boolean noHttpProxyCase = httpProxyHost == null || httpProxyHost.isEmpty();
        P1Client.HttpProxy httpProxy = noHttpProxyCase ? null :
                new P1Client.HttpProxy(
                        httpProxyHost,
                        credProps.getIntIdentifier(P1_HTTP_PROXY_PORT_KEY, 80),
                        credProps.getCredential(P1_HTTP_PROXY_USERNAME_KEY),
                        credProps.getCredential(P1_HTTP_PROXY_PASSWORD_KEY));

        return new P1Client.ConnectionDetails(
                credProps.getIdentifier(P1_URL_KEY),
                credProps.getCredential(API_KEY_ID_KEY),
                credProps.getCredential(PRIVATE_KEY_KEY),
                httpProxy);
    }

    private void fetchConfigProperties(ResourceConfig rc) {
        IdentifierCredentialProperties credProps = new IdentifierCredentialProperties(adapterLoggerFactory, rc);
        // Overwrites both window bounds from the instance identifiers, replacing the 75 and 45
        // minute defaults.
        lookbackMinuteStart = credProps.getIntIdentifier(LOOKBACK_MIN_START_KEY);
        lookbackMinuteEnd = credProps.getIntIdentifier(LOOKBACK_MIN_END_KEY);
    }

    /**
     * Synchronized so that concurrent test, discovery and collection calls create at most one
     * client.
     */
    private synchronized void ensureP1ClientInitialized(ResourceConfig rc) {
        if (p1Client == null) {
            p1Client = new P1Client(fetchCredentialProperties(rc), adapterLoggerFactory, this.getVerifier(), this.getSocketFactory());
        }
    }

    @Override
    public String getConnectionURL(AdapterConfig cfg) {
        ResourceConfig rc = cfg.getAdapterInstResource();
        IdentifierCredentialProperties credProps = new IdentifierCredentialProperties(adapterLoggerFactory, rc);

        String p1url = credProps.getIdentifier(P1_URL_KEY);

        final String httpProxyHost = credProps.getIdentifier(P1_HTTP_PROXY_HOST_KEY);
        final boolean noHttpProxyCase = httpProxyHost == null || httpProxyHost.isEmpty();

        // Returns the OAuth2 URI derived from the URL only when no proxy is configured; with a
        // proxy it returns null.
        return noHttpProxyCase ? P1Client.getOauth2Uri(p1url) : null;
    }

    @Override
    public AdapterDescribe onDescribe() {
        Path path = getAdapterDirectory().resolve("conf").resolve(DESCRIBE_XML_NAME);
        AdapterDescribe describe = AdapterDescribe.make(path.toString());
        // A describe that fails to load is logged and returned as null; errors from
        // getAdapterDirectory propagate to the caller.
        if (describe == null) {
            logger.error("Unable to load adapter describe");
        } else {
            logger.debug("Successfully loaded Pure1 adapter");
        }

        return describe;
    }

    @Override
    public DiscoveryResult onDiscover(DiscoveryParam discoveryParam) {
        // Each discovery starts from a fresh result seeded with the adapter instance resource.
        return doDiscoverInventory(discoveryParam.getAdapterInstResource(), new DiscoveryResult(discoveryParam.getAdapterInstResource()));
    }

    private DiscoveryResult doDiscoverInventory(ResourceConfig adapterInstResource, DiscoveryResult discoveryResult) {
        // Builds the client if needed, then fetches the array list one page at a time.
        ensureP1ClientInitialized(adapterInstResource);

        List<String> actualActiveFAIds = new ArrayList<>();

        String continuationToken = null;

        do {
            final PureFlashArrays paList = p1Client.getArrayList(continuationToken);

            // In a do-while, continue jumps to the loop condition, so clearing the token here ends
            // paging when a page comes back null.
            if (paList == null) {
                continuationToken = null;
                continue;
            }

            continuationToken = paList.continuation_token;

            // Ids from every page are gathered before being published, so the active list covers
            // all pages.
            actualActiveFAIds.addAll(paList.items.stream().map(fa -> fa.id).collect(Collectors.toList()));

            List<ResourceKey> faResources = paList.items.stream()
                    .map(Pure1Adapter::getFAResource)
                    .collect(Collectors.toList()
                    );

            for (ResourceKey resourceKey : faResources) {
                // The resource kind is described once, on the first key whose kind the framework
                // does not know yet.
                if (isNewResourceKind(resourceKey.getAdapterKind(), resourceKey.getResourceKind())) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Creating new resource kind for resource " + resourceKey);
                    }
                    addResourceKind(resourceKey, discoveryResult);
                }

                discoveryResult.addResource(new ResourceConfig(resourceKey));
            }

            // Each page adds the adapter instance as parent of that page's arrays.
            addAdapterInstanceRelationShips(discoveryResult, adapterInstResource, faResources);
        } while (continuationToken != null);

        // Replaces the whole list in one volatile write, so collection sees either the previous
        // list or the complete new one.
        activeFlashArrayIds = actualActiveFAIds;

        // Ok, so this is where arrays that have been removed will get detected.
        final String adapterKind = discoveryResult.getAdapterKind();
        // Compares the FlashArray configs held in the result with the fresh ids. For example, if
        // arrays A and B are registered and Pure1 returns only A, B is changed to NOTEXIST.
        Set<ResourceConfig> registeredFAConfigs = discoveryResult.getResources(adapterKind).get(FLASH_ARRAY_RESOURCE_KIND);

        for (ResourceConfig rc : registeredFAConfigs) {
            String rcFaId = getFlashArrayId(rc);

            if (!activeFlashArrayIds.contains(rcFaId)) {
                logger.warn(String.format("Array with id=%s is no longer present in P1, stopping collection on it", rcFaId));
                changeResourceState(rc, DiscoveryResult.StateChangeEnum.NOTEXIST);
            }
        }

        return discoveryResult;
    }

    private void addAdapterInstanceRelationShips(DiscoveryResult discoveryResult, ResourceConfig adapterInstResource, Collection<ResourceKey> children) {
        Relationships instanceRelationships = new Relationships();
        instanceRelationships.setRelationships(adapterInstResource.getResourceKey(), children);
        discoveryResult.addRelationships(instanceRelationships);
    }

    @Override
    public void onCollect(ResourceConfig adapterInstResourceCfg, Collection<ResourceConfig> rcList) {
        // Reruns discovery into the collection result first, so the active id list used below
        // reflects the current inventory.
        DiscoveryResult discoveryResult = getCollectionResult().getDiscoveryResult(true);
        doDiscoverInventory(adapterInstResourceCfg, discoveryResult);

        Map<String, ResourceConfig> arrayIdToConfigMap = getActiveArrayIdToConfigMap(rcList);

        // Each metric name is collected and guarded separately, so a failing metric does not stop
        // the others or the alerts.
        for (String metric: MetricsConfig.conversions.keySet()) {
            safeCollectFaMetricsData(adapterInstResourceCfg, metric, arrayIdToConfigMap);
        }

        try {
            collectAlerts(adapterInstResourceCfg, arrayIdToConfigMap);
        } catch (Exception e) {
            logger.error("An exception was thrown while collecting alerts", e);
        }
    }

    @Override
    protected CollectResult getCollectionResult() {
        return collectResult;
    }

    private void safeCollectFaMetricsData(ResourceConfig adapterInstResourceCfg, String metricName, Map<String, ResourceConfig> arrayIdToConfigMap) {
        // Logs and swallows any exception, so a single metric failure leaves the rest of the
        // collection running.
        try {
            collectFaMetricsData(adapterInstResourceCfg, metricName, arrayIdToConfigMap);
        } catch (Exception e) {
            logger.error(String.format("An exception was thrown while collecting %s metric", metricName), e);
        }
    }

    private void collectFaMetricsData(ResourceConfig adapterInstResourceCfg, String metricName, Map<String, ResourceConfig> faConfigMap) {
        List<String> ids = new ArrayList<>(faConfigMap.keySet());
        String continuationToken = null;
        // No request is made when no configured array is active.
        if (!ids.isEmpty()) {
            fetchConfigProperties(adapterInstResourceCfg);
            ensureP1ClientInitialized(adapterInstResourceCfg);

            // With the defaults at time T, the window runs from T minus 75 minutes to T minus 45
            // minutes.
            long now = System.currentTimeMillis();
            long startTime = now - TimeUnit.MINUTES.toMillis(lookbackMinuteStart);
            long endTime = now - TimeUnit.MINUTES.toMillis(lookbackMinuteEnd);

            do {
                long resolution = MetricsConfig.conversions.get(metricName).resolution;

                // For one-day resolution the start becomes ONE_DAY before the millisecond end
                // time; repeating this on later pages gives the same value because endTime does
                // not change.
                if (resolution == MetricsConfig.ONE_DAY)
                    startTime = endTime - MetricsConfig.ONE_DAY;

                // One request asks for this metric for all active ids, paged by continuation token
                // like discovery.
                PureMetricData pmdList = p1Client.getMetricData(ids, metricName, startTime, endTime, resolution, continuationToken);

                if (pmdList == null) {
                    continuationToken = null;
                    continue;
                }

                continuationToken = pmdList.continuation_token;

                final Function<PureMetricDataPoint, Double> convertor = MetricsConfig.conversions.get(metricName).valueConversionFunction;

                for (PureMetricItem pmItem : pmdList.items) {
                    // Each item names its array in its first resource entry, which selects the
                    // config that receives its points.
                    final String faId = pmItem.resources.get(0).id; // There is only one Flash Array rc in this list.
                    ResourceConfig faResourceConfig = faConfigMap.get(faId);

                    MetricKey metricKey = MetricsConfig.conversions.get(metricName).key;

                    for (PureMetricDataPoint pmd : pmItem.data) {
                        // The metric's conversion function turns each raw point into the stored
                        // value, which is kept at the point's own timestamp.
                        double effectiveValue = convertor.apply(pmd).doubleValue();
                        addMetricData(faResourceConfig, new MetricData(metricKey, pmd.timestamp, effectiveValue));
                    }
                }
            } while (continuationToken != null);
        }
    }

    private void collectAlerts(ResourceConfig adapterInstResourceCfg, Map<String, ResourceConfig> faConfigMap) {
        // Shadows the field with the ids of the configured active arrays passed in.
        List<String> activeFlashArrayIds = new ArrayList<>(faConfigMap.keySet());

        String continuationToken = null;

        if (!activeFlashArrayIds.isEmpty()) {
            ensureP1ClientInitialized(adapterInstResourceCfg);
            fetchConfigProperties(adapterInstResourceCfg);

            do {
                // Alerts are fetched page by page without an array filter, so the filtering
                // happens in the loop below.
                PureAlertData alertData = p1Client.getAlerts(continuationToken);
                if (alertData == null) {
                    continuationToken = null;
                    continue;
                }
                continuationToken = alertData.continuation_token;

                for (PureAlertItem ai : alertData.items) {
                    // Alerts in any state other than open are skipped.
                    if (!"open".equals(ai.state))
                        continue;

                    for (PureResourceRef prr : ai.arrays) {
                        // One event is added for each active array an alert names. For example, an
                        // open alert on arrays X and Y where only X is active yields one event on
                        // X.
                        if (activeFlashArrayIds.contains(prr.id)) {
                            addEvent(faConfigMap.get(prr.id), createExternalEvent(ai));
                        }
                    }
                }
            } while (continuationToken != null);
        }
    }

    private ExternalEvent createExternalEvent(PureAlertItem ai) {
        // Uses the alert's creation time, and the message has the form [FA:code] summary.
        return EventFactory.createNotificationEvent(
                ai.created,
                String.format("[FA:%d] %s", ai.code, ai.summary),
                false
        );
    }

    private Map<String, ResourceConfig> getActiveArrayIdToConfigMap(Collection<ResourceConfig> rcList) {
        // Reads the volatile list once, so the whole filter uses one consistent snapshot.
        List<String> activeFAIds = this.activeFlashArrayIds;

        return rcList.stream()
                .filter(this::isFlashArray)
                .collect(
                        HashMap::new,
                        (map, rc) -> {
                            String faid = getFlashArrayId(rc);
                            // A null list, meaning discovery has not completed, keeps no arrays,
                            // and the map comes out empty.
                            if (activeFAIds != null && activeFAIds.contains(faid)) {
                                map.put(faid, rc);
                            }
                        }, Map::putAll);
    }

    private boolean isFlashArray(ResourceConfig rc) {
        // Compares only the resource kind string.
        return rc.getResourceKind().equals(FLASH_ARRAY_RESOURCE_KIND);
    }

    public static String getFlashArrayId(ResourceConfig rc) {
        return getIdentifier(rc, ID_KEY);
    }

    public static String getFlashArrayName(ResourceConfig rc) {
        return getIdentifier(rc, NAME_KEY);
    }

    private static String getIdentifier(ResourceConfig rc, String key) {
        // Takes the first identifier whose key matches and returns its value, or null if there is
        // none.
        Optional<ResourceIdentifierConfig> id =
                rc.getResourceIdentifiers()
                        .stream()
                        .filter(rcl -> rcl.getKey().equals(key))
                        .findFirst();

        return id.map(i -> i.getValue()).orElse(null);
    }

    static ResourceKey getFAResource(PureFlashArray flashArray) {

        String flashArrayId = flashArray.id;
        String flashArrayName = flashArray.name;

        // The array name becomes the resource name, while the Id identifier, marked true, is what
        // makes the key unique.
        ResourceKey resource = new ResourceKey(flashArrayName, FLASH_ARRAY_RESOURCE_KIND, ADAPTER_KIND);
        ResourceIdentifierConfig resourceIdentifier = new ResourceIdentifierConfig(ID_KEY, flashArrayId, true);
        ResourceIdentifierConfig displayResourceIdentifier = new ResourceIdentifierConfig(NAME_KEY, flashArrayName, false);

        resource.addIdentifier(resourceIdentifier);
        resource.addIdentifier(displayResourceIdentifier);

        return resource;
    }

    /**
     * Describes the kind from one sample key: the kind name takes name key 1, and identifiers
     * follow in key order with name keys from 2 and display orders from 1. For an Id then Name
     * key, Id gets name key 2 and display order 1, and Name gets 3 and 2.
     */
    public void addResourceKind(ResourceKey resourceKey, DiscoveryResult result) {
        if (logger.isDebugEnabled()) {
            logger.debug("Inside addResourceKind method, resource = " + resourceKey);
        }

        int nameIndex = 1;
        MultiLanguageDescriptionsDescribe enDescriptionsDescribe = new MultiLanguageDescriptionsDescribe();
        ResourceKindDescribe resourceKindDescribe = new ResourceKindDescribe();
        resourceKindDescribe.setKey(resourceKey.getResourceKind());
        resourceKindDescribe.setNameKey(nameIndex);
        // The post-increment uses 1 for the kind name and leaves 2 for the first identifier.
        enDescriptionsDescribe.addName(new NameDescribe(resourceKey.getResourceKind(), null, nameIndex++));

        int displayIndex = 1;

        for (ResourceIdentifierConfig id : resourceKey.getIdentifiers()) {
            ResourceIdentifierDescribe resourceIdentifierDescribe = new ResourceIdentifierDescribe();
            resourceIdentifierDescribe.setKey(id.getKey());
            resourceIdentifierDescribe.setNameKey(nameIndex);
            resourceIdentifierDescribe.setRequired(Boolean.TRUE);

            String type;
            try {
                // The type is chosen from this sample's value: any value that parses as a double
                // is described as a number, and otherwise as a string.
                Double.parseDouble(id.getValue());
                type = "number";
            } catch (NumberFormatException nfe) {
                type = "string";
            }

            resourceIdentifierDescribe.setType(type);
            resourceIdentifierDescribe.setDisplayOrder(displayIndex++);
            // Identifiers that are not part of uniqueness get identType 2, and unique ones leave
            // it null.
            resourceIdentifierDescribe.setIdentType(!id.isPartOfUniqueness() ? 2 : null);
            resourceKindDescribe.getResourceIdentifiers().add(resourceIdentifierDescribe);
            enDescriptionsDescribe.addName(new NameDescribe(id.getKey(), null, nameIndex++));
        }

        result.addResourceKind(resourceKindDescribe, enDescriptionsDescribe);
    }
}
