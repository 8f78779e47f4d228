package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.DiscoveryResult;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.event.VSphereResourceUtil;
import com.ralrara.vrops.adapter.model.FlashArrayAttributes;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Host;
import com.ralrara.vrops.adapter.model.HostGroup;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.VM;
import com.ralrara.vrops.adapter.model.Volume;
import com.vmware.ops.api.model.resource.ResourceDto;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Links the array's objects to the host's vSphere objects, read over the host's API through
 * {@link VSphereResourceUtil}: the datastores that volumes back and the VMs whose virtual volumes
 * are on the array. It also applies the adapter instance's vSphereVolumesOnly setting.
 */
public class VSphereDataImporter {

    static final String VSPHERE_ADAPTER_KIND = "VMWARE";
    static final String DATASTORE_KIND = "Datastore";
    static final String VM_KIND = "VirtualMachine";
    static final String ESXI_HOST_KIND = "HostSystem";
    /**
     * The datastore's latest used space, in GB like the volume capacity metrics it is set against.
     */
    static final String DATASTORE_USED_SPACE_STAT = "capacity|used_space";
    static final String DATASTORE_TAG = "vSphere.datastore";
    static final String RELATED_TO_VSPHERE_TAG = "vSphere.related";
    static final String RELATED_TO_PURITY_HOST = "purityHost.related";
    static final String TEST_ONLY_IDENTIFIER = "TestOnlyInstance";

    private final ResourceConfig adapterInstance;
    private final Logger logger;
    /**
     * Volume group key to {vSphere VM key to all the volume group keys of that VM}; filled by
     * importTo.
     */
    private final Map<ResourceKey, Map<ResourceKey, Set<ResourceKey>>> vmVolumeGroups = new HashMap<>();

    public VSphereDataImporter(ResourceConfig adapterInstance, Logger logger) {
        this.adapterInstance = adapterInstance;
        this.logger = logger;
    }

    /**
     * True only when the instance carries the TestOnlyInstance identifier set to "true".
     */
    public static boolean isTestOnlyInstance(ResourceConfig adapterInstResource) {
        // The first identifier with this key decides; parseBoolean ignores case, so "TRUE" counts,
        // while null or any other text is false.
        for (ResourceIdentifierConfig identifier : adapterInstResource.getResourceKey().getIdentifiers()) {
            if (identifier.getKey().equals(TEST_ONLY_IDENTIFIER)) {
                return Boolean.parseBoolean(identifier.getValue());
            }
        }
        return false;
    }

    /**
     * Builds the vVol VMs: each vSphere VM whose name (as the array writes it in volume group
     * names) is in the volume group part of a volume name, keyed by the VM name, with its ESXi
     * host. Must run after the volumes are read.
     */
    public static Map<String, VM> importVVolVM(Logger logger, Map<String, Volume> volumesByName) {
        VSphereResourceUtil vSphere = VSphereResourceUtil.getInstance();
        Map<String, VM> vms = new HashMap<>();
        for (ResourceDto vSphereVm : vSphere.lookupResources(VSPHERE_ADAPTER_KIND, VM_KIND)) {
            String vmName = vSphereVm.getResourceKey().getName();
            String arrayVmName = toArrayName(vmName);
            // A substring test on the part before the first "/": VM "web 1" becomes "web-1" and
            // matches "vvol-web-1-a/Data", but so does VM "web". Volume names without "/" never
            // match.
            boolean hasVVols = volumesByName.keySet().stream()
                    .anyMatch(volumeName -> volumeName.contains("/")
                            && volumeName.substring(0, volumeName.indexOf('/')).contains(arrayVmName));
            if (hasVVols) {
                String hostName = null;
                // If several ESXi hosts are parents the last one wins; with none the host name
                // stays null.
                for (ResourceDto parent : vSphere.getParents(vSphereVm.getIdentifier()).getResourceList()) {
                    if (ESXI_HOST_KIND.equals(parent.getResourceKey().getResourceKindKey())) {
                        hostName = parent.getResourceKey().getName();
                    }
                }
                logger.debug(String.format("vVol virtual machine '%s' on host '%s'", vmName, hostName));
                // Keyed by the vSphere name, not the array form; two VMs with the same name keep
                // only the last.
                vms.put(vmName, new VM(vmName, vSphereVm.getIdentifier(), hostName));
            }
        }
        return vms;
    }

    /**
     * Gives each volume that backs a datastore the datastore's key and used space, and gathers the
     * volume groups of each vSphere VM.
     */
    public void importTo(FlashArrayTree tree) {
        VSphereResourceUtil vSphere = VSphereResourceUtil.getInstance();
        List<ResourceDto> datastores = vSphere.lookupResources(VSPHERE_ADAPTER_KIND, DATASTORE_KIND);
        // One stats call covers all datastores rather than one per datastore.
        Map<UUID, Double> usedSpace = vSphere.lookupLatestStatsForAllDatastores(
                datastores.stream().map(ResourceDto::getIdentifier).toArray(UUID[]::new),
                new String[] {DATASTORE_USED_SPACE_STAT});
        for (ResourceDto datastore : datastores) {
            ResourceKey datastoreKey = vSphere.mapResources(datastore);
            // Every volume is checked against every datastore, so a volume backing two datastores
            // keeps the tags and used space of the last one.
            for (Volume volume : tree.getVolumesBySerial().values()) {
                if (isBackedBy(datastoreKey, volume)) {
                    logger.debug(String.format("Volume '%s' backs datastore '%s'", volume.getName(),
                            datastoreKey.getResourceName()));
                    volume.setTag(DATASTORE_TAG, datastoreKey);
                    volume.setTag(RELATED_TO_VSPHERE_TAG, true);
                    // A datastore with no used-space stat gives 0.
                    volume.setDatastoreUsedSpace(usedSpace.getOrDefault(datastore.getIdentifier(), 0d));
                }
            }
        }

        String arrayId = tree.getFlashArrayAttributes().getId();
        for (ResourceDto vSphereVm : vSphere.lookupResources(VSPHERE_ADAPTER_KIND, VM_KIND)) {
            String arrayVmName = toArrayName(vSphereVm.getResourceKey().getName());
            // Same substring rule as importVVolVM, so one volume group can be linked to several
            // VMs.
            Set<ResourceKey> volumeGroupKeys = tree.getVolumeGroups().values().stream()
                    .filter(volumeGroup -> volumeGroup.getName().contains(arrayVmName))
                    .map(volumeGroup -> volumeGroup.toResourceKey(arrayId))
                    .collect(Collectors.toSet());
            Map<ResourceKey, Set<ResourceKey>> vmToVolumeGroups =
                    Collections.singletonMap(vSphere.mapResources(vSphereVm), volumeGroupKeys);
            for (ResourceKey volumeGroupKey : volumeGroupKeys) {
                // Each group of the VM gets the same entry: a VM in groups A and B gives A and B
                // each mapping the VM to {A, B}.
                vmVolumeGroups.computeIfAbsent(volumeGroupKey, key -> new HashMap<>()).putAll(vmToVolumeGroups);
            }
        }
    }

    /**
     * Tags as related to vSphere what hangs off the vVol VMs (volume groups and protocol
     * endpoints, their volumes, and the hosts, host groups and protection groups of those), then
     * the hosts with volumes that have a related volume, and the host groups with a related host
     * or volume.
     */
    public void setVmRelatedTags(FlashArrayTree tree) {
        for (VM vm : tree.getPureVMs().values()) {
            // Depth 3 tags four generations: the VM, its children, grandchildren and
            // great-grandchildren.
            tagRelated(vm, 3);
        }
        // Hosts need both the purityHost tag and a related child; this runs before the host group
        // loop so newly tagged hosts count for their groups.
        for (Host host : tree.getHosts().values()) {
            if (isTagged(host, RELATED_TO_PURITY_HOST) && host.getChildren().stream().anyMatch(VSphereDataImporter::isRelated)) {
                host.setTag(RELATED_TO_VSPHERE_TAG, true);
            }
        }
        for (HostGroup hostGroup : tree.getHostGroups().values()) {
            if (hostGroup.getChildren().stream().anyMatch(VSphereDataImporter::isRelated)) {
                hostGroup.setTag(RELATED_TO_VSPHERE_TAG, true);
            }
        }
    }

    /**
     * With vSphereVolumesOnly set, drops the resources not related to vSphere from the discovery
     * result and from the monitored resources (so they get no relationships); the array itself and
     * resources gone from the array are kept. With it unset, keeps all.
     */
    public void filter(DiscoveryResult discoveryResult, Collection<ResourceConfig> monitoringResources,
            FlashArrayTree tree, Map<String, Collector> collectorMap) {
        if (!FlashArrayInstanceResourceKeyBuilder.getVSphereVolumesOnly(adapterInstance.getResourceKey())) {
            return;
        }
        Predicate<ResourceConfig> notRelated = config -> {
            Collector collector = collectorMap.get(config.getResourceKind());
            PureObject object = collector == null ? null : collector.getActivePureObject(config.getResourceKey(), tree);
            // Resources with no collector, gone from the tree, or the array itself count as
            // related and are kept.
            return object != null && !(object instanceof FlashArrayAttributes) && !isRelated(object);
        };
        // Both collections are changed in place, so they must be mutable.
        discoveryResult.getResources().removeIf(notRelated);
        monitoringResources.removeIf(notRelated);
    }

    /**
     * The vSphere VMs of the given volume group, each with all its volume groups.
     */
    public Map<ResourceKey, Set<ResourceKey>> getVMVolumeGroupMap(ResourceKey volumeGroupKey) {
        // An empty map, not null, for a group that no VM matched.
        return vmVolumeGroups.getOrDefault(volumeGroupKey, Collections.emptyMap());
    }

    /**
     * A datastore is backed by a volume when one of its identifiers is the volume's NAA device
     * name, "naa." followed by a prefix and the volume serial.
     */
    private static boolean isBackedBy(ResourceKey datastoreKey, Volume volume) {
        if (volume.getSerial() == null) {
            return false;
        }
        // Both sides are lowercased: serial "ABC123" matches identifier "naa.600abc123".
        String serial = volume.getSerial().toLowerCase();
        for (ResourceIdentifierConfig identifier : datastoreKey.getIdentifiers()) {
            // A null identifier value is treated as empty and never matches.
            String value = identifier.getValue() == null ? "" : identifier.getValue().toLowerCase();
            if (value.startsWith("naa.") && value.endsWith(serial)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A VM name as the array writes it in vVol names: every character that is not an ASCII letter
     * or digit becomes "-".
     */
    private static String toArrayName(String vmName) {
        // For example "web 01.prod" becomes "web-01-prod".
        return vmName.replaceAll("[^0-9a-zA-Z]", "-");
    }

    private static void tagRelated(PureObject object, int levels) {
        // Null children are skipped; an object reached at level 0 is tagged but its children are
        // not.
        if (object != null) {
            object.setTag(RELATED_TO_VSPHERE_TAG, true);
            if (levels > 0) {
                object.getChildren().forEach(child -> tagRelated(child, levels - 1));
            }
        }
    }

    private static boolean isRelated(PureObject object) {
        return isTagged(object, RELATED_TO_VSPHERE_TAG);
    }

    private static boolean isTagged(PureObject object, String tag) {
        // Only a Boolean TRUE tag counts; an absent tag or any other value is false.
        return object != null && Boolean.TRUE.equals(object.getTag(tag));
    }
}
