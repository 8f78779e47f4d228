// Stand-in for the host monitoring platform's SDK: the base class of every adapter.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.CertificateConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.integrien.alive.common.util.CommonConstants;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host calls an adapter through the on... methods. The adapter reports what it finds through
 * the add..., set... and change... methods, which record it in the collect result of the current
 * cycle for the host to read back. The host side (setAdapterConfig, setCertificateMap, beginCycle)
 * gives the adapter its configuration, the certificates it trusts and the resources it monitors.
 */
public abstract class AdapterBase {
    protected AdapterLoggerFactory adapterLoggerFactory = new AdapterLoggerFactory();
    protected CollectResult collectResult;

    private AdapterConfig adapterConfig;
    private Map<String, CertificateConfig> certificateMap = Collections.emptyMap();
    private Set<ResourceKey> knownResources = Collections.emptySet();

    public AdapterBase(String instanceName, Integer instanceId) {
    }

    public abstract AdapterDescribe onDescribe();

    public abstract String getConnectionURL(AdapterConfig adapterConfig);

    public abstract boolean onTest(TestParam testParam);

    public abstract void onConfigure(ResourceStatus resourceStatus, ResourceConfig adapterInstResource);

    public abstract DiscoveryResult onDiscover(DiscoveryParam discoveryParam);

    public abstract void onCollect(ResourceConfig adapterInstResource, Collection<ResourceConfig> monitoringResources);

    public void onDiscard() {
    }

    public boolean isResourceRenameAllowed() {
        return false;
    }

    protected CollectResult getCollectionResult() {
        return collectResult;
    }

    public AdapterLoggerFactory getAdapterLoggerFactory() {
        return adapterLoggerFactory;
    }

    public AdapterConfig getAdapterConfig() {
        return adapterConfig;
    }

    /** Host side: the adapter instance's configuration. */
    public void setAdapterConfig(AdapterConfig adapterConfig) {
        this.adapterConfig = adapterConfig;
        this.collectResult = new CollectResult(adapterConfig.getAdapterInstResource(), Collections.emptyList());
    }

    /** The certificates the host trusts, by name. */
    public Map<String, CertificateConfig> getCertificateMap() {
        return certificateMap;
    }

    /** Host side: the certificates the host trusts, by name. */
    public void setCertificateMap(Map<String, CertificateConfig> certificateMap) {
        this.certificateMap = certificateMap;
    }

    /**
     * Host side: starts a discovery or collection cycle over the resources the host monitors and
     * gives the cycle's collect result.
     */
    public CollectResult beginCycle(Collection<ResourceConfig> monitoredResources) {
        knownResources = new HashSet<>();
        for (ResourceConfig resource : monitoredResources) {
            knownResources.add(resource.getResourceKey());
        }
        collectResult = new CollectResult(adapterConfig.getAdapterInstResource(), monitoredResources);
        return collectResult;
    }

    /** A trust manager that trusts exactly the certificates of getCertificateMap(). */
    public X509TrustManager getTrustManager() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            for (Map.Entry<String, CertificateConfig> entry : certificateMap.entrySet()) {
                keyStore.setCertificateEntry(entry.getKey(), entry.getValue().getCertificate());
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Accepts a host name that is one of the server certificate's subject alternative names (DNS
     * name or IP address); a DNS name "*.domain" matches one label in front of the domain.
     */
    public HostnameVerifier getVerifier() {
        return (hostName, session) -> {
            try {
                X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
                Collection<List<?>> names = certificate.getSubjectAlternativeNames();
                for (List<?> name : names == null ? Collections.<List<?>>emptyList() : names) {
                    String value = String.valueOf(name.get(1));
                    if (value.equalsIgnoreCase(hostName) || (value.startsWith("*.") && hostName.indexOf('.') > 0
                            && hostName.substring(hostName.indexOf('.')).equalsIgnoreCase(value.substring(1)))) {
                        return true;
                    }
                }
            } catch (SSLPeerUnverifiedException | java.security.cert.CertificateParsingException e) {
                return false;
            }
            return false;
        };
    }

    public CustomSSLSocketFactory getSocketFactory() {
        return new CustomSSLSocketFactory(getTrustManager());
    }

    /** True when the host does not monitor a resource with an equal key. */
    public boolean isNewResource(ResourceKey key) {
        return !knownResources.contains(key);
    }

    /** True when the host monitors no resource of this adapter kind and resource kind. */
    public boolean isNewResourceKind(String adapterKind, String resourceKind) {
        for (ResourceKey key : knownResources) {
            if (key.getAdapterKind().equals(adapterKind) && key.getResourceKind().equals(resourceKind)) {
                return false;
            }
        }
        return true;
    }

    /** Records a metric or property value of a resource; false for no resource. */
    public boolean addMetricData(ResourceConfig resource, MetricData metricData) {
        if (resource == null) {
            return false;
        }
        collectResult.getResourceCollectResult(resource).getMetrics().add(metricData);
        return true;
    }

    /** Records an event on a resource; false for no resource. */
    public boolean addEvent(ResourceConfig resource, ExternalEvent event) {
        if (resource == null) {
            return false;
        }
        collectResult.getResourceCollectResult(resource).addEvent(event);
        return true;
    }

    /** Records a resource's status; false for no resource. */
    public boolean setResourceStatus(ResourceConfig resource, CommonConstants.ResourceStatusEnum status) {
        return setResourceStatus(resource, status, null);
    }

    /** Records a resource's status with a message; false for no resource. */
    public boolean setResourceStatus(ResourceConfig resource, CommonConstants.ResourceStatusEnum status, String message) {
        if (resource == null) {
            return false;
        }
        collectResult.getResourceCollectResult(resource).addStatus(status, message);
        return true;
    }

    /** Records a change of a resource's state; the host applies it after the cycle. */
    public void changeResourceState(ResourceConfig resource, DiscoveryResult.StateChangeEnum stateChange) {
        collectResult.getResourceCollectResult(resource).getStateChanges().add(stateChange);
    }
}
