/*
 * Builds the resource key of kind FlashArrayInstance under RalraRaAdapter, carrying a hostname
 * plus eight on/off options as identifier entries, and decodes those entries from an existing key.
 * Callers construct it with a resource name and must call every with-method, because
 * getIdentifiers throws on any field that is still null. The static getters are the read side:
 * getPurityHostname scans for its key itself, while the option getters go through getBooleanValue
 * with the same key strings that getIdentifiers writes.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayInstanceResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND     = "RalraRaAdapter";
    public static final String RESOURCE_KIND    = "FlashArrayInstance";

    private String purityHostname;
    /**
     * These are boxed Boolean rather than boolean, so an option that was never set stays null and
     * can be told apart from false; getIdentifiers relies on this to reject unset options.
     */
    private Boolean autoDiscovery;
    private Boolean vSphereVolumesOnly;
    private Boolean includeVolumeSnapshot;
    private Boolean includeProtectionGroup;
    private Boolean includeETHInterface;
    private Boolean includeFCPorts;
    private Boolean includeProtocolEndpoint;
    private Boolean includePureVvolVm;

    /**
     * The resource name goes to ResourceKeyBuilder; no option is set here, so each one starts
     * null.
     */
    public FlashArrayInstanceResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    public FlashArrayInstanceResourceKeyBuilder withPurityHostname(String purityHostname) {
        this.purityHostname = purityHostname;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withAutoDiscovery(Boolean autoDiscovery) {
        this.autoDiscovery = autoDiscovery;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withVSphereVolumesOnly(Boolean vSphereVolumesOnly) {
        this.vSphereVolumesOnly = vSphereVolumesOnly;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withIncludeVolumeSnapshot(Boolean includeVolumeSnapshot) {
        this.includeVolumeSnapshot = includeVolumeSnapshot;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withIncludeProtectionGroup(Boolean includeProtectionGroup) {
        this.includeProtectionGroup = includeProtectionGroup;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withIncludeETHInterface(Boolean includeETHInterface) {
        this.includeETHInterface = includeETHInterface;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withIncludeFCPorts(Boolean includeFCPorts) {
        this.includeFCPorts = includeFCPorts;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withIncludeProtocolEndpoint(Boolean includeProtocolEndpoint) {
        this.includeProtocolEndpoint = includeProtocolEndpoint;
        return this;
    }
    public FlashArrayInstanceResourceKeyBuilder withIncludePureVvolVm(Boolean includePureVvolVm) {
        this.includePureVvolVm = includePureVvolVm;
        return this;
    }

    /**
     * Builds the entries in a fixed order, hostname first. It stops at the first null field with a
     * RuntimeException naming that key, so no partial list is ever returned. Only the hostname
     * entry passes true as the third constructor argument; every option passes false.
     */
    @Override
    protected Collection<ResourceIdentifierConfig> getIdentifiers() {
        ArrayList<ResourceIdentifierConfig> identifierConfigs = new ArrayList<>();

        if(purityHostname != null){
            identifierConfigs.add(new ResourceIdentifierConfig("PURITY_HOSTNAME", purityHostname, true));
        }else{
            throw new RuntimeException("PURITY_HOSTNAME is a required field.");
        }
        if(autoDiscovery != null){
            // AutoDiscovery and vSphereVolumesOnly are written as true or false, while the include
            // options below are written as Yes or No. The getters hand both spellings to
            // getBooleanValue, so a change to either spelling, or a new option, has to match what
            // that method parses.
            identifierConfigs.add(new ResourceIdentifierConfig("AutoDiscovery", autoDiscovery ? "true" : "false", false));
        }else{
            throw new RuntimeException("AutoDiscovery is a required field.");
        }
        if(vSphereVolumesOnly != null){
            identifierConfigs.add(new ResourceIdentifierConfig("vSphereVolumesOnly", vSphereVolumesOnly ? "true" : "false", false));
        }else{
            throw new RuntimeException("vSphereVolumesOnly is a required field.");
        }
        if(includeVolumeSnapshot != null){
            // For example, withIncludeVolumeSnapshot(false) yields the entry IncludeVolumeSnapshot
            // = No, and withIncludeVolumeSnapshot(null) makes this method throw.
            identifierConfigs.add(new ResourceIdentifierConfig("IncludeVolumeSnapshot", includeVolumeSnapshot ? "Yes" : "No", false));
        }else{
            throw new RuntimeException("IncludeVolumeSnapshot is a required field.");
        }
        if(includeProtectionGroup != null){
            identifierConfigs.add(new ResourceIdentifierConfig("IncludeProtectionGroup", includeProtectionGroup ? "Yes" : "No", false));
        }else{
            throw new RuntimeException("IncludeProtectionGroup is a required field.");
        }
        if(includeETHInterface != null){
            identifierConfigs.add(new ResourceIdentifierConfig("IncludeETHInterface", includeETHInterface ? "Yes" : "No", false));
        }else{
            throw new RuntimeException("IncludeETHInterface is a required field.");
        }
        if(includeFCPorts != null){
            identifierConfigs.add(new ResourceIdentifierConfig("IncludeFCPorts", includeFCPorts ? "Yes" : "No", false));
        }else{
            throw new RuntimeException("IncludeFCPorts is a required field.");
        }
        if(includeProtocolEndpoint != null){
            identifierConfigs.add(new ResourceIdentifierConfig("IncludeProtocolEndpoint", includeProtocolEndpoint ? "Yes" : "No", false));
        }else{
            throw new RuntimeException("IncludeProtocolEndpoint is a required field.");
        }
        if(includePureVvolVm != null){
            identifierConfigs.add(new ResourceIdentifierConfig("IncludePureVvolVm", includePureVvolVm ? "Yes" : "No", false));
        }else{
            throw new RuntimeException("IncludePureVvolVm is a required field.");
        }
        return identifierConfigs;
    }
    @Override
    protected String getResourceKind() {
        return RESOURCE_KIND;
    }

    @Override
    protected String getAdapterKind() {
        return ADAPTER_KIND;
    }

    /**
     * Walks the key's identifiers and returns the value of the first one whose key is exactly
     * PURITY_HOSTNAME, compared case-sensitively. A key without that entry throws the same
     * RuntimeException message the builder uses, rather than returning null.
     */
    public static String getPurityHostname(ResourceKey resourceKey) {
        for (ResourceIdentifierConfig rik : resourceKey.getIdentifiers()) {
            if (rik.getKey().equals("PURITY_HOSTNAME")) {
                return rik.getValue();
            }
        }
        throw new RuntimeException("PURITY_HOSTNAME is a required field.");
    }
    /**
     * Reads back an entry written as true or false; the include getters below read entries written
     * as Yes or No.
     */
    public static boolean getVSphereVolumesOnly(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "vSphereVolumesOnly");
    }
    public static boolean getIncludeVolumeSnapshot(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "IncludeVolumeSnapshot");
    }
    public static boolean getIncludeProtectionGroup(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "IncludeProtectionGroup");
    }
    public static boolean getIncludeETHInterface(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "IncludeETHInterface");
    }
    public static boolean getIncludeFCPorts(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "IncludeFCPorts");
    }
    public static boolean getIncludeProtocolEndpoint(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "IncludeProtocolEndpoint");
    }
    public static boolean getIncludePureVvolVm(ResourceKey resourceKey){
        return getBooleanValue(resourceKey, "IncludePureVvolVm");
    }
}
