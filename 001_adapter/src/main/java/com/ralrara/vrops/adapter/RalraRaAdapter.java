/*
 * Connects a monitoring adapter to a storage array through a REST 1.x client, a REST 2.x client or
 * both, discovers the array's resources, and on each collection cycle reports metrics, events,
 * renames, existence changes and relationships. Before onCollect can run, onConfigure or
 * onDiscover must call initializeRestClient, which builds the clients and stores the collector,
 * tree and vSphere importer factories in fields. onCollect then builds a fresh FlashArrayTree,
 * merges vSphere data into it, and processes the adapter instance and each monitored resource with
 * the collector registered for that resource's kind. Relationship sets are cached per resource key
 * across cycles, so a set that was already reported is not sent again. On failure the instance is
 * marked DOWN or ERROR, a not-collecting event is added, and the exception is rethrown.
 */
package com.ralrara.vrops.adapter;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.integrien.alive.common.adapter3.AdapterBase;
import com.integrien.alive.common.adapter3.CollectResult;
import com.integrien.alive.common.adapter3.CustomSSLSocketFactory;
import com.integrien.alive.common.adapter3.DiscoveryParam;
import com.integrien.alive.common.adapter3.DiscoveryResult;
import com.integrien.alive.common.adapter3.IdentifierCredentialProperties;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.ResourceCollectResult;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.TestParam;
import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.CertificateConfig;
import com.integrien.alive.common.adapter3.config.CredentialConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.integrien.alive.common.adapter3.events.ExternalEventData;
import com.integrien.alive.common.util.CommonConstants;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.exceptions.ClientErrorException;
import com.ralrara.rest.exceptions.PureException;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.collector.CollectorFactory;
import com.ralrara.vrops.adapter.collector.PureCollectorFactory;
import com.ralrara.vrops.adapter.event.NotCollectingDataEvent;
import com.ralrara.vrops.adapter.event.VSphereResourceUtil;
import com.ralrara.vrops.adapter.external.ApiClientCredentials;
import com.ralrara.vrops.adapter.external.FlashArrayTreeFactory;
import com.ralrara.vrops.adapter.external.PureClientInitializer;
import com.ralrara.vrops.adapter.external.PureRestClientCredential;
import com.ralrara.vrops.adapter.external.PureRestClientFactory;
import com.ralrara.vrops.adapter.external.RESTFlashArrayTreeFactory;
import com.ralrara.vrops.adapter.external.Rest2FlashArrayTreeFactory;
import com.ralrara.vrops.adapter.external.Rest2xClient;
import com.ralrara.vrops.adapter.helper.FlashArrayInstanceResourceKeyBuilder;
import com.ralrara.vrops.adapter.helper.VSphereDataImporter;
import com.ralrara.vrops.adapter.helper.VSphereDataImporterFactory;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureRelationships;
import com.ralrara.vrops.adapter.util.RalraRaAdapterNameUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Clients, factories and the relationship cache live in instance fields and are shared across the
 * framework's describe, test, configure, discover and collect callbacks.
 */
public class RalraRaAdapter extends AdapterBase {

    /**
     * This logger is passed to the client factory, the initializer, the collector factory and the
     * tree factories, so they all log under this class.
     */
    private Logger logger = getAdapterLoggerFactory().getLogger(RalraRaAdapter.class);

    private RalraRaAdapterNameUtil adapterUtil = new RalraRaAdapterNameUtil(getAdapterLoggerFactory());

    /**
     * Field initializers run after super(...) returns and before the rest of the constructor body,
     * so this factory already exists when the two-argument constructor builds
     * pureClientInitializer from it.
     */
    private PureRestClientFactory pureRestClientFactory = new PureRestClientFactory(logger);

    /**
     * onCollect's retry path replaces this with a new initializer so that fresh clients are built.
     * It is always constructed with the current pureRestClientFactory.
     */
    PureClientInitializer pureClientInitializer;

    /**
     * The REST 1.x client is assigned only when the credential key is "CREDENTIALS". With any
     * other key it keeps its earlier value, which may be null, and that value is passed on to the
     * collector and tree factories.
     */
    private PureRestClient pureRestClient;
    
    /**
     * The REST 2.x client is reassigned by every initializeRestClient call and by onTestHandle
     * when no username/password credential is given. Its major API version decides which tree
     * factory is used.
     */
    private Rest2xClient rest2xClient;

    /**
     * Stays null until initializeRestClient creates it or the test constructor injects it.
     * onCollect's retry sets it back to null so that it is rebuilt around the new clients.
     */
    private CollectorFactory collectorFactory;

    /**
     * setFlashArrayTreeFactory replaces this at the start of every onCollect, so each cycle builds
     * its tree from the clients current at that moment.
     */
    private FlashArrayTreeFactory treeFactory;

    /**
     * Created lazily on the first initializeRestClient call. The retry path in onCollect does not
     * reset it.
     */
    private VSphereDataImporterFactory vSphereDataImporterFactory;

    /**
     * Holds the last reported relationship set for each resource key. An entry is removed once its
     * resource has no name in the tree or its state is NOTEXISTING, so a resource that comes back
     * gets all its relationships reported again.
     */
    private Map<ResourceKey, Set<PureRelationships>> relationshipsCacheSet = Maps.newHashMap();

    /**
     * onCollect explicitly sets DATA_RECEIVING status for resources of these kinds, whether or not
     * metrics were added for them. The match is an exact, case-sensitive comparison with the kind
     * string.
     */
    private static final List<String> NON_METRIC_RESOURCE_KINDS =
            Arrays.asList("Snapshot", "ProtectionGroup",
                    "ProtectionGroupSnapshot", "ETHInterface",
                    "FCPorts", "TargetArray");

    /**
     * Selects username/password login, which is the only case that builds the REST 1.x client. Any
     * other credential key uses only the REST 2.x client path.
     */
    private static final String USERNAME_PASSWORD_CREDENTIALS = "CREDENTIALS";

    /**
     * Passes a null name and id to the base constructor. Clients and factories stay null until
     * initializeRestClient runs.
     */
    public RalraRaAdapter() {
        this(null, null);
    }

    /**
     * Adapter constructor, pass instanceName and instanceId to AdapterBase.
     * 
     * @param instanceName
     * @param instanceId
     */
    public RalraRaAdapter(String instanceName, Integer instanceId) {
        super(instanceName, instanceId);
        // Uses the factory created by the field initializer. The test constructor then overwrites
        // both that factory and this initializer.
        pureClientInitializer = new PureClientInitializer(logger, pureRestClientFactory);
    }

    @VisibleForTesting
    RalraRaAdapter(String instanceName, Integer instanceId, PureRestClientFactory pureRestClientFactory,
            FlashArrayTreeFactory treeFactory, CollectorFactory collectorFactory,
            VSphereDataImporterFactory vSphereDataImporterFactory, PureRestClient pureRestClient, Rest2xClient rest2xClient,
            PureClientInitializer pureClientInitializer) {
        // Chaining runs the normal setup first, so the injected values below replace the defaults.
        // The four factories must be non-null, but the clients and the initializer may be null.
        this(instanceName, instanceId);
        this.pureRestClientFactory = Preconditions.checkNotNull(pureRestClientFactory);
        this.treeFactory = Preconditions.checkNotNull(treeFactory);
        this.collectorFactory = Preconditions.checkNotNull(collectorFactory);
        this.vSphereDataImporterFactory = Preconditions.checkNotNull(vSphereDataImporterFactory);
        this.pureRestClient = pureRestClient;
        this.rest2xClient = rest2xClient;
        this.pureClientInitializer = pureClientInitializer;
    }

    @Override
    public CustomSSLSocketFactory getSocketFactory() {
        // Builds a new socket factory on every call, using the trust manager current at that time.
        // initializeRestClient and onTestHandle pass it to the REST 2.x client initializer.
        return new PureCustomSSLSocketFactory(adapterLoggerFactory, getTrustManager());
    }

    @Override
    public AdapterDescribe onDescribe() {
        logger.info("Starting onDescribe()...");
        AdapterDescribe describe = adapterUtil.createAdapterDescribe();
        logger.info("onDescribe() completed.");
        return describe;
    }

    @Override
    public DiscoveryResult onDiscover(DiscoveryParam discParam) {
        try {
            logger.info("Start onDiscover()");

            ResourceConfig adapterInstance = discParam.getAdapterInstResource();
            DiscoveryResult discoveryResult = new DiscoveryResult(adapterInstance);

            // Clients and factories are rebuilt from the instance's credentials before any
            // collector or tree is created.
            initializeRestClient(discParam.getAdapterInstResource());
            Collection<Collector> collectors = getCollectorFactory().create();
            FlashArrayTree tree = getTreeFactory().create();

            VSphereDataImporter importer = getVSphereDataImporterFactory().create(adapterInstance);

            for (Collector collector : collectors) {
                // Each collector proposes keys from the tree, and addNewResources keeps only those
                // the framework reports as new.
                Collection<ResourceKey> newResources = collector.discover(tree);
                addNewResources(discoveryResult, newResources);
            }

            // vSphere data is merged only after the collectors have run discovery, so discovery
            // here sees array data alone. onCollect uses the opposite order.
            importer.importTo(tree);

            // This map lets the importer's filter find collectors by resource kind. The importer
            // receives an empty list of monitored resources here.
            Map<String, Collector> collectorMap = getCollectorMap(collectors);
            importer.filter(discoveryResult, Collections.emptyList(), tree, collectorMap);

            logger.info("onDiscover() completed.");
            return discoveryResult;
        } catch (Throwable e) {
            logger.error(e, e);
            throw e;
        }
    }

    @Override
    public void onCollect(ResourceConfig adapterInstResource, Collection<ResourceConfig> monitoringResources) {
        try {
            // The array host name is taken from the instance resource key and used only in log
            // messages.
            String purityHostName = FlashArrayInstanceResourceKeyBuilder.getPurityHostname(
                    adapterInstResource.getResourceKey());
            // Runs every cycle and reads rest2xClient's API version, so rest2xClient must already
            // have been set by onConfigure or onDiscover.
            setFlashArrayTreeFactory(adapterInstResource);
            Stopwatch stopwatch = Stopwatch.createStarted();
            logger.info(String.format("starting onCollect() for FlashArray '%s', RalraRaAdapter version %s",
                    purityHostName, pureRestClientFactory.getAdapterVersion()));
            // Read from the "AutoDiscovery" identifier. Boolean.parseBoolean returns false for
            // null and for anything other than "true" in any letter case.
            boolean addNewResources = isAutoDiscoveryEnabled(adapterInstResource);
            // New resources, renames and relationships found in this cycle are added to this
            // object.
            DiscoveryResult discoveryResult = getCollectionResult().getDiscoveryResult(true);

            Collection<Collector> collectors;
            FlashArrayTree tree;

            try {
                // If this fails, the clients and factories are rebuilt once and creation is
                // retried once. A second failure propagates to the outer catch.
                collectors = getCollectorFactory().create();
                tree = getTreeFactory().create();
            } catch (Exception e) {
                logger.warn(String.format("Error while creating collectors or FA tree, will re-try once more "
                        + "after re-initializing the FA REST client: %s\n"
                        + "If the above exception is related to an SSL certificate validation error, "
                        + "please re-test FA connection via admin UI (to add the certificate) "
                        + "or add the FA certificate manually.", e.getMessage()));

                // re-initialize REST client, and the factories that hold the old clients
                pureClientInitializer = new PureClientInitializer(logger, pureRestClientFactory);
                // With these fields null, initializeRestClient creates new factories that hold the
                // fresh clients instead of keeping the old ones.
                collectorFactory = null;
                treeFactory = null;
                initializeRestClient(adapterInstResource);

                // re-try once more
                collectors = getCollectorFactory().create();
                tree = getTreeFactory().create();
            }

            // The instance is marked DATA_RECEIVING as soon as the tree exists, before any
            // per-resource work. A later failure overwrites this status in the outer catch.
            setResourceStatus(adapterInstResource, CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_DATA_RECEIVING);

            VSphereDataImporter vSphereImporter = getVSphereDataImporterFactory().create(adapterInstResource);
            // vSphere data is merged before the collectors run discovery, so discovery in this
            // method sees the merged tree.
            vSphereImporter.importTo(tree);

            if (addNewResources) {
                logger.info("Adding new resources");
                for (Collector collector : collectors) {
                    Collection<ResourceKey> currentResources = collector.discover(tree);
                    addNewResources(discoveryResult, currentResources);
                }
            }

            Map<String, Collector> collectorMap = getCollectorMap(collectors);

            // The adapter instance comes first, followed by the monitored resources. The
            // concatenated view is lazy and is walked twice below.
            Iterable<ResourceConfig> configIterable =
                    Iterables.concat(Collections.singletonList(adapterInstResource), monitoringResources);

            for (ResourceConfig config : configIterable) {
                ResourceKey key = config.getResourceKey();
                // Resources whose kind has no collector are skipped here and again in the liveness
                // pass, so they get no metrics, events or relationships.
                Collector collector = collectorMap.get(key.getResourceKind());
                logger.debug(String.format("Collecting data for %s '%s'...", key.getResourceKind(),
                        key.getResourceName()));
                if (null == collector) {
                    logger.warn(String.format("Resource kind '%s' has no collector.", key.getResourceKind()));
                    continue;
                }

                // A null or empty name from the collector means the resource is no longer present
                // in the tree.
                String name = collector.getName(key, tree);
                if (Strings.isNullOrEmpty(name)) {
                    logger.info(String.format("%s '%s' no longer exists.", key.getResourceKind(), key.getResourceName()));
                    changeResourceState(config, DiscoveryResult.StateChangeEnum.NOTEXIST);
                } else if (config.getState() == CommonConstants.ResourceStateEnum.RESOURCE_STATE_NOTEXISTING) {
                    // A resource that was marked not-existing and reappears is only restarted in
                    // this cycle. It receives no rename, metrics or events until a later cycle.
                    changeResourceState(config, DiscoveryResult.StateChangeEnum.START);
                } else {

                    // Names that differ only in letter case are not treated as renames. For
                    // example, "VOL1" against "vol1" keeps the existing name.
                    if (!name.equalsIgnoreCase(key.getResourceName())) {
                        logger.info(String.format("%s '%s' is renamed to '%s'", key.getResourceKind(),
                                key.getResourceName(), name));
                        config.setResourceName(name);
                        discoveryResult.addRenamedResource(config);
                    }

                    try {
                        // addMetricData ignores a null result. A ClientErrorException skips only
                        // the metrics, and events are still collected on the next line.
                        addMetricData(config, collector.getMetrics(key, tree));
                    } catch (ClientErrorException e) {
                        // Catch _Client_ exceptions, do not report this as FlashArray collection error
                        logger.warn(e, e);
                    }

                    addEventCollection(config, collector.getEvents(key, tree));
                }

                // Runs for every resource that has a collector, including absent and restarted
                // ones. The boolean result of setResourceStatus only chooses which log line is
                // written.
                if (NON_METRIC_RESOURCE_KINDS.contains(config.getResourceKind())) {
                    if (setResourceStatus(config, CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_DATA_RECEIVING)) {
                        logger.debug(String.format("Set state of resource %s of resource kind %s as %s successfully",
                            config.getResourceName(), config.getResourceKind(),
                            CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_DATA_RECEIVING));
                    } else {
                        logger.warn(String.format("Failed to set state of resource %s of resource kind %s",
                            config.getResourceName(), config.getResourceKind()));
                    }
                }
            }

            // VM-related tags are set only after all per-resource metrics and events are done.
            vSphereImporter.setVmRelatedTags(tree);
            // The importer filters the discovery result against the real monitored resources and
            // the collector map before relationships are computed.
            vSphereImporter.filter(discoveryResult, monitoringResources, tree, collectorMap);

            // A key counts as live when its collector still returns a name and its config state is
            // not NOTEXISTING. Every other key loses its cached relationships.
            Collection<ResourceKey> liveResources = Sets.newHashSet();
            for (ResourceConfig config : configIterable) {
                ResourceKey key = config.getResourceKey();
                Collector collector = collectorMap.get(key.getResourceKind());
                if (null == collector) {
                    continue;
                }
                String name = collector.getName(key, tree);
                if (!Strings.isNullOrEmpty(name)
                        && config.getState() != CommonConstants.ResourceStateEnum.RESOURCE_STATE_NOTEXISTING) {
                    liveResources.add(key);
                } else {
                    relationshipsCacheSet.remove(key);
                }
            }

            // Every key in liveResources has a collector, because the pass above skipped kinds
            // without one. Each collector receives the whole live set and the importer.
            for (ResourceKey key : liveResources) {
                Collector collector = collectorMap.get(key.getResourceKind());
                addRelationships(
                        discoveryResult,
                        key,
                        collector.getRelationships(key, tree, liveResources, vSphereImporter)
                );
            }

            // Print out the number of events.
            int totalEvents = 0;
            // Adds up the events in every resource result held in the collect result. Missing
            // event data or a missing event list counts as zero.
            for (ResourceCollectResult resourceCollectResult : getCollectionResult().getResourceCollectResultMap().values()) {
                ExternalEventData events = resourceCollectResult.getEvents();
                if (events != null && events.getEvents() != null) {
                    totalEvents += events.getEvents().size();
                }
            }
            logger.info(String.format("[SELF-DIAG] Number of events reported by the adapter instance %s:%d is %d",
                    adapterInstResource.getAdapterKind(), adapterInstResource.getResourceId(), totalEvents));

            stopwatch.stop();
            // The count logged is monitoringResources.size(), so it does not include the adapter
            // instance itself.
            logger.info(String.format("onCollect() completed for FlashArray '%s': %d resources in %d ms",
                    purityHostName, monitoringResources.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS)));
        } catch (Throwable e) {
            // Also reached when the retry inside this method fails. The status is set and the
            // event added before the exception is rethrown.
            logger.error(e, e);

            // An IOException root cause marks the instance DOWN, anything else marks it as an error
            if (isAdapterInstanceResourceDown(e)) {
                setResourceStatus(adapterInstResource, CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_DOWN);
            } else {
                setResourceStatus(adapterInstResource, CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_ERROR,
                        e.getMessage());
            }

            addEvent(adapterInstResource, new NotCollectingDataEvent());
            throw e;
        }
    }

    @Override
    public void onConfigure(ResourceStatus resStatus, ResourceConfig adapterInstResource) {
        try {
            logger.info("Starting onConfigure()");
            // The clients are built before VSphereResourceUtil is initialized with this adapter.
            // If either step fails, onDiscard only logs, and the exception is rethrown.
            initializeRestClient(adapterInstResource);
            // Initialize VSphereResourceUtil
            VSphereResourceUtil.getInstance().init(this);
            logger.info("onConfigure() completed.");
        } catch (Throwable e) {
            logger.error(e, e);
            onDiscard();
            throw e;
        }
    }

    @Override
    public boolean onTest(TestParam testParam) {
        logger.info("Starting onTest()");
        try {
            // The test fails early when no trusted certificate is configured, and the precondition
            // message is reported as the error.
            validateCertificate();
        } catch (IllegalStateException isEx) {
            logger.error(isEx, isEx);
            testParam.setErrorMsg(isEx.getMessage());
            return false;
        }

        ResourceConfig adapterInstResource = testParam.getAdapterConfig().getAdapterInstResource();
        String credentialType = adapterInstResource.getResourceCredential().getCredentialKey();

        PureRestClientCredential credential = null;

        // The REST 1.x credential exists only for "CREDENTIALS". The REST 2.x credential is always
        // built, but onTestHandle tests only one of the two.
        if (USERNAME_PASSWORD_CREDENTIALS.equals(credentialType)) {
            credential = createPureRestClientCredential(adapterInstResource);
        }

        ApiClientCredentials rest2xCredential = createApiClientCredentials(adapterInstResource);

        // onTestHandle() turns any Throwable from client creation into a failed test
        boolean result = onTestHandle(testParam, credential, rest2xCredential);

        logger.info("onTest() completed with result " + result);
        return result;
    }

    @Override
    public void onDiscard() {
        logger.info("Starting onDiscard()");
    }

    @Override
    protected void finalize() {
        // onDiscard only logs, so finalization releases nothing.
        onDiscard();
    }

    @Override
    public boolean isResourceRenameAllowed() {
        // Allows the framework to apply the renames that onCollect reports through
        // addRenamedResource.
        return true;
    }

    /**
     * Method for handling exceptions coming from PureRestClient.
     * 
     * @param testParam
     * @param credential
     * @param rest2xCredential
     * @return whether a client could be created
     */
    @VisibleForTesting
    boolean onTestHandle(TestParam testParam, PureRestClientCredential credential, ApiClientCredentials rest2xCredential) {
        try {
            // With a REST 1.x credential, only the 1.x client is tried and the 2.x path is
            // skipped. Either way the result overwrites the field used by later collection, and
            // success means only that the client is non-null.
            if (credential != null) {
                pureRestClient = pureRestClientFactory.create(credential, getTrustManager());
                return pureRestClient != null;
            }
            
            rest2xClient = pureClientInitializer.initAndGetRest2xClient(rest2xCredential, getVerifier(), getSocketFactory());
            return rest2xClient != null;
        } catch (Throwable ex) {
            testParam.setErrorMsg(ex.getMessage());
            return false;
        }
    }

    /**
     * Builds the REST 1.x client only for the "CREDENTIALS" credential type, but always builds the
     * REST 2.x client. With any other credential type pureRestClient keeps its previous value,
     * which may be null. The factories are created only when still null, so a factory injected in
     * the test constructor is kept until onCollect's retry drops it. The collector factory created
     * here holds the clients that exist at that moment, while the tree factory is rebuilt on every
     * collection.
     */
    private void initializeRestClient(ResourceConfig adapterInstResource) {

        // The instance must have a credential config, and its key selects the login type.
        String credentialType = adapterInstResource.getResourceCredential().getCredentialKey();
        logger.info("CredentialConfig: " + credentialType);

        PureRestClientCredential credential = null;
        // Built for every credential type, because the REST 2.x client is always initialized.
        ApiClientCredentials rest2xCredential = createApiClientCredentials(adapterInstResource);

        if (USERNAME_PASSWORD_CREDENTIALS.equals(credentialType)) {
            logger.info("Using username/password credentials");
            credential = createPureRestClientCredential(adapterInstResource);
            pureRestClient = pureClientInitializer.initAndGetRest1xClient(credential, getTrustManager());
        }
        
        rest2xClient = pureClientInitializer.initAndGetRest2xClient(rest2xCredential, getVerifier(), getSocketFactory());

        if (getCollectorFactory() == null) {
            collectorFactory = new PureCollectorFactory(logger, pureRestClient, rest2xClient);
        }

        // Reached only when treeFactory is null. onCollect rebuilds the tree factory anyway.
        if (getTreeFactory() == null) {
            setFlashArrayTreeFactory(adapterInstResource);
        }

        if (getVSphereDataImporterFactory() == null) {
            vSphereDataImporterFactory = new VSphereDataImporterFactory(logger);
        }
    }

    private boolean isAutoDiscoveryEnabled(ResourceConfig adapterInstResource) {
        IdentifierCredentialProperties prop =
                new IdentifierCredentialProperties(adapterLoggerFactory, adapterInstResource);
        return Boolean.parseBoolean(prop.getIdentifier("AutoDiscovery"));
    }

    /**
     * Only a PureException whose direct cause is an IOException returns true. A bare IOException,
     * or one wrapped more deeply, returns false, so the instance is marked ERROR.
     */
    private boolean isAdapterInstanceResourceDown(Throwable e) {
        if (e instanceof PureException) {
            PureException pe = (PureException) e;
            // IOException was the root cause, therefore this is not an error
            // on adapter side ,that means that we need to mark the instance DOWN
            return pe.getCause() != null && (pe.getCause() instanceof IOException);
        }

        return false;
    }

    /**
     * The username and password are read as credentials and the host name as an identifier. Only
     * the username and endpoint are logged.
     */
    private PureRestClientCredential createPureRestClientCredential(ResourceConfig resourceConfig) {
        IdentifierCredentialProperties prop =
                new IdentifierCredentialProperties(adapterLoggerFactory, resourceConfig);

        PureRestClientCredential cred = new PureRestClientCredential(
                prop.getCredential("PURITY_USERNAME"),
                prop.getCredential("PURITY_PASSWORD"),
                prop.getIdentifier("PURITY_HOSTNAME"));
        logger.info(String.format("PureRestClientCredential: username=%s, endpoint=%s", cred.getUsername(), cred.getEndpoint()));
        return cred;
    }
    
    private ApiClientCredentials createApiClientCredentials(ResourceConfig resourceConfig) {
        IdentifierCredentialProperties prop = new IdentifierCredentialProperties(adapterLoggerFactory, resourceConfig);
        CredentialConfig resCred = resourceConfig.getResourceCredential();
                
        // The same username, password and host fields are read as for REST 1.x, together with the
        // key and client identifiers. The credential key is passed as the last argument, and the
        // log line omits the password and private key.
        ApiClientCredentials cred = new ApiClientCredentials(
                prop.getCredential("PURITY_USERNAME"),
                prop.getCredential("PURITY_KEY_ID"),
                prop.getCredential("PURITY_CLIENT_ID"),
                prop.getCredential("PURITY_CLIENT_ISSUER"),
                prop.getCredential("PURITY_PRIVATE_KEY"),
                prop.getCredential("PURITY_PASSWORD"),
                prop.getIdentifier("PURITY_HOSTNAME"),
                resCred.getCredentialKey());
        logger.info(String.format("ApiClientCredentials: subject=%s, keyId=%s, clientId=%s, issuer=%s, hostname=%s", 
                                  cred.getSubject(), cred.getKeyId(), cred.getClientId(), cred.getIssuer(), cred.getHostname()));
        return cred;
    }

    /**
     * isNewResource from the base class decides which keys are added. Keys it reports as already
     * known are skipped.
     */
    private void addNewResources(DiscoveryResult result, Collection<ResourceKey> resources) {
        for (ResourceKey key : resources) {
            if (isNewResource(key)) {
                logger.debug(String.format("New resource added: Name=%s, Kind=%s",
                        key.getResourceName(), key.getResourceKind()));
                result.addResource(new ResourceConfig(key));
            }
        }
    }

    /**
     * A null collection is ignored, and each metric goes to the single-metric overload.
     */
    private void addMetricData(ResourceConfig config, Collection<MetricData> metrics) {
        if (metrics != null) {
            for (MetricData metric : metrics) {
                addMetricData(config, metric);
            }
        }
    }

    /**
     * events must not be null. A null collection throws NullPointerException, which reaches
     * onCollect's catch.
     */
    private void addEventCollection(ResourceConfig config, Collection<ExternalEvent> events) {
        for (ExternalEvent event : events) {
            addEvent(config, event);
        }
    }

    private void setFlashArrayTreeFactory(ResourceConfig adapterInstance) {
        // If the major version is 2, Rest2FlashArrayTreeFactory is built with only the 2.x client.
        // Any other value, such as 1, builds RESTFlashArrayTreeFactory with both clients.
        boolean isRest2 = rest2xClient.getApiVersionMajor() == 2;
        treeFactory = isRest2 ? 
                new Rest2FlashArrayTreeFactory(rest2xClient, logger, adapterInstance)
                : new RESTFlashArrayTreeFactory(pureRestClient, rest2xClient, logger, adapterInstance);
    }
    
    /**
     * Suppose the cache holds {A,B} and the new set is {B,C}: C is not cached, so the cache
     * becomes {B,C} and only C's relationships are added. If the new set is {A}, nothing is added
     * and the cache keeps {A,B}. A null or empty set leaves the cache unchanged.
     */
    private void addRelationships(DiscoveryResult result, ResourceKey key, Set<PureRelationships> relationshipsSet) {
        if (relationshipsSet == null || relationshipsSet.isEmpty()) {
            return;
        }
        if (relationshipsCacheSet.containsKey(key)) {
            Set<PureRelationships> oldRelationshipsSet = relationshipsCacheSet.get(key);
            for (PureRelationships pureRelationships : relationshipsSet) {
                if (!oldRelationshipsSet.contains(pureRelationships)) {
                    relationshipsCacheSet.put(key, relationshipsSet);
                    result.addRelationships(pureRelationships.getRelationships());
                }
            }
        } else {
            relationshipsCacheSet.put(key, relationshipsSet);
            for (PureRelationships pureRelationships : relationshipsSet) {
                result.addRelationships(pureRelationships.getRelationships());
            }
        }
    }

    public String getConnectionURL(AdapterConfig adapterConfig) {
        ResourceConfig adapterInstanceResource = adapterConfig.getAdapterInstResource();
        // Reads the PURITY_HOSTNAME identifier and builds the endpoint with the factory's static
        // helper. No client is created.
        IdentifierCredentialProperties adapterProp = new IdentifierCredentialProperties(adapterLoggerFactory, adapterInstanceResource);
        String hostname = adapterProp.getIdentifier("PURITY_HOSTNAME");
        return PureRestClientFactory.generateEndpoint(hostname);
    }

    private void validateCertificate() {
        Map<String, CertificateConfig> certificateMap = getCertificateMap();
        // Throws IllegalStateException with this message when the map is null or empty, and onTest
        // catches it.
        Preconditions.checkState((certificateMap != null) && !certificateMap.isEmpty(), "No trusted certificates available");
    }

    private Map<String, Collector> getCollectorMap(Collection<Collector> collectors) {
        // Maps.uniqueIndex throws IllegalArgumentException if two collectors report the same kind.
        // The map it returns is immutable.
        return Maps.uniqueIndex(collectors, Collector::getResourceKind);
    }


    @VisibleForTesting
    protected CollectResult getCollectionResult() {
        // Returns the base class's collect result, which holds the discovery result and the
        // per-resource results.
        return collectResult;
    }

    @VisibleForTesting
    protected CollectorFactory getCollectorFactory() {
        return collectorFactory;
    }

    @VisibleForTesting
    protected FlashArrayTreeFactory getTreeFactory() {
        return treeFactory;
    }

    @VisibleForTesting
    protected VSphereDataImporterFactory getVSphereDataImporterFactory() {
        return vSphereDataImporterFactory;
    }

}
