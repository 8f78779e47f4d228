// Stand-in for the host monitoring platform: loads an adapter and does the host's part in running it.
package stubs.host;

import com.integrien.alive.common.adapter3.AdapterBase;
import com.integrien.alive.common.adapter3.CollectResult;
import com.integrien.alive.common.adapter3.DiscoveryParam;
import com.integrien.alive.common.adapter3.DiscoveryResult;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.Relationships;
import com.integrien.alive.common.adapter3.ResourceCollectResult;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.TestParam;
import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.CertificateConfig;
import com.integrien.alive.common.adapter3.config.CredentialConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.integrien.alive.common.util.CommonConstants;
import stubs.array.StandInArray;
import stubs.cloud.StandInCloud;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Creates an adapter, hands it the configuration of one adapter instance from properties, calls
 * its describe, test, configure, discover and collect, and prints what it reported, one item per
 * line.
 * <p>
 * Every property is an identifier of the adapter instance, except: CREDENTIAL_KIND and
 * credential.FIELD (the credential; a value "@file" is read from that file), CERTIFICATES (PEM
 * files the host trusts, comma-separated; "stand-in" is the certificate of the stand-in server),
 * ADAPTER_HOME and VSPHERE_INVENTORY (set as system properties), HOST_USERNAME and HOST_PASSWORD
 * (the credentials of the host's own API).
 */
public class HostRunner {
    private static final String CREDENTIAL_PREFIX = "credential.";
    private static final Set<String> NOT_IDENTIFIERS = Set.of("CREDENTIAL_KIND", "CERTIFICATES", "ADAPTER_HOME",
            "VSPHERE_INVENTORY", "HOST_USERNAME", "HOST_PASSWORD");
    /** The identifiers that name what an adapter instance connects to: the only ones part of its identity. */
    private static final Set<String> UNIQUE_IDENTIFIERS = Set.of("PURITY_HOSTNAME", "P1_URL");
    /** The adapter instance's resource kind by adapter kind, as the adapters' code names it. */
    private static final Map<String, String> INSTANCE_KINDS = Map.of("RalraRaAdapter", "FlashArrayInstance");

    private final AdapterBase adapter;
    private final AdapterConfig adapterConfig;
    private final ResourceConfig adapterInstance;
    private final PrintStream out;
    private final Map<ResourceKey, ResourceConfig> monitored = new LinkedHashMap<>();

    public HostRunner(String adapterClassName, Properties props, PrintStream out) {
        this(adapterClassName, props, out, null);
    }

    /** standInCertificate is what "stand-in" in CERTIFICATES means. */
    public HostRunner(String adapterClassName, Properties props, PrintStream out, X509Certificate standInCertificate) {
        this.out = out;
        if (props.getProperty("ADAPTER_HOME") != null) {
            System.setProperty("ADAPTER_HOME", Paths.get(props.getProperty("ADAPTER_HOME")).toAbsolutePath().toString());
        }
        if (props.getProperty("VSPHERE_INVENTORY") != null) {
            System.setProperty("VSPHERE_INVENTORY", props.getProperty("VSPHERE_INVENTORY"));
        }
        try {
            adapter = (AdapterBase) Class.forName(adapterClassName).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create adapter " + adapterClassName, e);
        }

        String adapterKind = adapter.getClass().getSimpleName();
        // The adapter kind comes from the adapter's class name, and the instance kind comes from a
        // fixed map or from that name plus "Instance". The host takes both kinds from the
        // adapter's description instead.
        ResourceKey instanceKey = new ResourceKey(adapterKind, INSTANCE_KINDS.getOrDefault(adapterKind, adapterKind + "Instance"),
                adapterKind);
        Map<String, String> credentialFields = new HashMap<>();
        for (String name : new TreeSet<>(props.stringPropertyNames())) {
            String value = props.getProperty(name);
            if (name.startsWith(CREDENTIAL_PREFIX)) {
                credentialFields.put(name.substring(CREDENTIAL_PREFIX.length()), value.startsWith("@") ? read(value.substring(1)) : value);
            } else if (!NOT_IDENTIFIERS.contains(name)) {
                instanceKey.addIdentifier(new ResourceIdentifierConfig(name, value, UNIQUE_IDENTIFIERS.contains(name)));
            }
        }
        adapterInstance = new ResourceConfig(instanceKey);
        // The host gives each resource its own id; this stub always gives the adapter instance the
        // fixed id 1.
        adapterInstance.setResourceId(1L);
        adapterInstance.setResourceCredential(new CredentialConfig(props.getProperty("CREDENTIAL_KIND"), credentialFields));
        adapterConfig = new AdapterConfig(adapterInstance, new AdapterConfig.AdapterCredentials(
                props.getProperty("HOST_USERNAME"), props.getProperty("HOST_PASSWORD")));
        adapter.setAdapterConfig(adapterConfig);
        adapter.setCertificateMap(certificates(props.getProperty("CERTIFICATES", ""), standInCertificate));
    }

    public void describe() {
        out.println("== describe");
        AdapterDescribe describe = adapter.onDescribe();
        out.println("describe: " + (describe == null ? "none" : describe.getAdapterKind()));
    }

    public String connectionUrl() {
        out.println("== connection URL");
        String url = adapter.getConnectionURL(adapterConfig);
        out.println("url: " + url);
        return url;
    }

    public boolean test() {
        out.println("== test");
        TestParam testParam = new TestParam(adapterConfig);
        boolean passed;
        try {
            passed = adapter.onTest(testParam);
        } catch (RuntimeException e) {
            testParam.setErrorMsg(e.getMessage());
            passed = false;
        }
        out.println(passed ? "test: passed" : "test: failed: " + testParam.getErrorMsg());
        return passed;
    }

    public void configure() {
        out.println("== configure");
        try {
            // The adapter gets a fresh ResourceStatus that this stub never reads back, and a
            // failure is only printed.
            adapter.onConfigure(new ResourceStatus(), adapterInstance);
        } catch (RuntimeException e) {
            out.println("configure: failed: " + e.getMessage());
        }
    }

    /** Prints each discovered resource and starts monitoring it. */
    public void discover() {
        out.println("== discover");
        CollectResult collectResult = adapter.beginCycle(monitored.values());
        try {
            print(adapter.onDiscover(new DiscoveryParam(adapterInstance)));
        } catch (RuntimeException e) {
            out.println("discover: failed: " + e.getMessage());
        }
        print(collectResult);
    }

    /** Collects the monitored resources and prints what the adapter reported in the cycle. */
    public void collect() {
        out.println("== collect");
        CollectResult collectResult = adapter.beginCycle(monitored.values());
        RuntimeException failure = null;
        try {
            adapter.onCollect(adapterInstance, new ArrayList<>(monitored.values()));
        } catch (RuntimeException e) {
            failure = e;
        }
        print(collectResult.getDiscoveryResult(false));
        print(collectResult);
        if (failure != null) {
            out.println("collect: failed: " + failure.getMessage());
        }
    }

    public void runAll() {
        describe();
        connectionUrl();
        test();
        configure();
        discover();
        collect();
    }

    private void print(DiscoveryResult result) {
        if (result == null) {
            return;
        }
        for (ResourceConfig resource : result.getResources()) {
            out.println("resource: " + resource.getResourceKey());
            monitored.putIfAbsent(resource.getResourceKey(), resource);
        }
        for (ResourceConfig resource : result.getRenamedResources()) {
            out.println("renamed: " + resource.getResourceKey());
        }
        for (Relationships relationships : result.getRelationships()) {
            for (ResourceKey child : relationships.getChildren()) {
                out.println("relationship: " + name(relationships.getParent()) + " -> " + name(child));
            }
        }
    }

    /** Prints the cycle's metrics, events, statuses and state changes, then applies the state changes. */
    private void print(CollectResult result) {
        for (ResourceCollectResult resourceResult : result.getResourceCollectResultMap().values()) {
            ResourceConfig resource = resourceResult.getResource();
            String name = name(resource.getResourceKey());
            for (MetricData metric : resourceResult.getMetrics()) {
                Object value = Double.isNaN(metric.getValue()) ? metric.getStringValue() : metric.getValue();
                out.println((metric.getMetricKey().isProperty() ? "property: " : "metric: ") + name + " "
                        + metric.getMetricKey().getKey() + " = " + value);
            }
            if (resourceResult.getEvents() != null) {
                for (ExternalEvent event : resourceResult.getEvents().getEvents()) {
                    out.println("event: " + name + " " + event.getCriticality() + " " + event.getMessage());
                }
            }
            for (String status : resourceResult.getStatuses()) {
                out.println("status: " + name + " " + status);
            }
            for (DiscoveryResult.StateChangeEnum change : resourceResult.getStateChanges()) {
                out.println("state: " + name + " " + change);
                resource.setState(change == DiscoveryResult.StateChangeEnum.NOTEXIST
                        ? CommonConstants.ResourceStateEnum.RESOURCE_STATE_NOTEXISTING
                        : CommonConstants.ResourceStateEnum.RESOURCE_STATE_NORMAL);
            }
        }
    }

    private static String name(ResourceKey key) {
        return key.getResourceKind() + " \"" + key.getResourceName() + "\"";
    }

    private static String read(String file) {
        try {
            return Files.readString(Paths.get(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, CertificateConfig> certificates(String files, X509Certificate standInCertificate) {
        Map<String, CertificateConfig> certificates = new LinkedHashMap<>();
        for (String file : files.split(",")) {
            file = file.trim();
            if (file.equals("stand-in")) {
                if (standInCertificate == null) {
                    throw new IllegalArgumentException("CERTIFICATES names the stand-in, but no stand-in server was started");
                }
                certificates.put(file, new CertificateConfig(standInCertificate));
            } else if (!file.isEmpty()) {
                try (InputStream in = Files.newInputStream(Paths.get(file))) {
                    int i = 0;
                    for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                        certificates.put(file + "#" + i++, new CertificateConfig((X509Certificate) certificate));
                    }
                } catch (IOException | CertificateException e) {
                    throw new IllegalArgumentException("Cannot read certificates from " + file, e);
                }
            }
        }
        return certificates;
    }

    /** Usage: adapterClass propertiesFile [--array dataFolder] [--cloud dataFolder] */
    public static void main(String[] args) throws IOException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[1]))) {
            props.load(reader);
        }
        StandInArray array = null;
        StandInCloud cloud = null;
        X509Certificate standInCertificate = null;
        try {
            for (int i = 2; i + 1 < args.length; i += 2) {
                Path dataFolder = Paths.get(args[i + 1]);
                if (args[i].equals("--array")) {
                    array = StandInArray.start(dataFolder);
                    props.setProperty("PURITY_HOSTNAME", "127.0.0.1:" + array.port());
                    standInCertificate = array.certificate();
                } else if (args[i].equals("--cloud")) {
                    cloud = StandInCloud.start(dataFolder);
                    props.setProperty("P1_URL", "https://127.0.0.1:" + cloud.port());
                    standInCertificate = cloud.certificate();
                } else {
                    throw new IllegalArgumentException("Unknown option " + args[i]);
                }
            }
            new HostRunner(args[0], props, System.out, standInCertificate).runAll();
        } finally {
            if (array != null) {
                array.stop();
            }
            if (cloud != null) {
                cloud.stop();
            }
        }
    }
}
