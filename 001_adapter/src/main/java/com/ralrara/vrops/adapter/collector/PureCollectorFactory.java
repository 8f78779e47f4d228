/*
 * Builds a new collector list on each call to create. Every array gets a fixed set of seventeen
 * collectors; further collectors are then chosen from the API version that the REST 2.x client
 * reports. The REST 2.x client is shared by every collector that takes one. The REST 1.x client
 * reaches only the pod and protection group collectors of the non-2 branch. The logger and the
 * REST 2.x client must be given at construction, while the REST 1.x client may be null.
 */
package com.ralrara.vrops.adapter.collector;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.PureRestClient;
import com.ralrara.vrops.adapter.collector.rest2x.FileSystemsFolderRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayDirectoryRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayDirectorySnapshotRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayETHInterfaceRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayFCPortsRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayFileSystemRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayHostGroupRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayHostRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayOffloadTargetRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayPodRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayProtectionGroupRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayProtectionGroupSnapshotRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayProtocolEndpointRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayRemoteProtectionGroupRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayTargetArrayRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayVMRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayVolumeGroupRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayVolumeRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayVolumeSnapshotRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.HostsFolderRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.PodsFolderRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.ProtectionFolderRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.VolumeFolderRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.VvolVmFolderRest2XCollector;
import com.ralrara.vrops.adapter.external.Rest2xClient;

import java.util.Collection;

/**
 * Creates one collector per resource kind, matching the tree that RalraRaAdapter builds: on an
 * array whose REST API major version is 2, the REST 2.x collectors; otherwise the REST 1.x
 * collectors for pods, protection groups, their snapshots and protocol endpoints. File system
 * collectors are created only from REST API 2.7 on, as the tree holds file systems only then.
 */
public class PureCollectorFactory implements CollectorFactory {

    /**
     * Used by create for its own summary line and also handed to every collector that logs.
     */
    private final Logger logger;
    private final PureRestClient pureRestClient;
    /**
     * Shared by all REST 2.x collectors that query the array, and read by create for the API
     * version that decides which extra collectors are added.
     */
    private final Rest2xClient rest2xClient;

    /**
     * @param pureRestClient the REST 1.x client; null unless the adapter instance uses
     *            username/password credentials
     */
    public PureCollectorFactory(Logger logger, PureRestClient pureRestClient, Rest2xClient rest2xClient) {
        // A missing logger or REST 2.x client fails here with a NullPointerException, at
        // construction, rather than later when a collector first uses it.
        this.logger = Preconditions.checkNotNull(logger);
        // Stored without a null check, since the parameter is documented as absent for other
        // credential kinds; it is passed on only to the collectors of the non-2 branch.
        this.pureRestClient = pureRestClient;
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    @Override
    public Collection<Collector> create() {
        // These seventeen collectors are created for every array, whatever its API version. The
        // list is a mutable ArrayList because the version-dependent collectors are appended to it
        // below.
        Collection<Collector> collectors = Lists.newArrayList(
                new FlashArrayRest2XCollector(logger, rest2xClient),
                new FlashArrayHostRest2XCollector(logger, rest2xClient),
                new FlashArrayHostGroupRest2XCollector(logger, rest2xClient),
                new FlashArrayVolumeRest2XCollector(logger, rest2xClient),
                new FlashArrayVolumeGroupRest2XCollector(logger, rest2xClient),
                new FlashArrayVolumeSnapshotRest2XCollector(logger),
                new FlashArrayRemoteProtectionGroupRest2XCollector(logger),
                new FlashArrayTargetArrayRest2XCollector(logger),
                new FlashArrayOffloadTargetRest2XCollector(logger, rest2xClient),
                new FlashArrayETHInterfaceRest2XCollector(logger),
                new FlashArrayFCPortsRest2XCollector(logger),
                new FlashArrayVMRest2XCollector(logger),
                new HostsFolderRest2XCollector(),
                new PodsFolderRest2XCollector(),
                new ProtectionFolderRest2XCollector(),
                new VolumeFolderRest2XCollector(),
                new VvolVmFolderRest2XCollector());

        // Read once and reused in the log line, so the branch taken and the version that is logged
        // always agree.
        int major = rest2xClient.getApiVersionMajor();
        // Only a major version of exactly 2 takes this branch. Any other value, not just 1, falls
        // through to the REST 1.x collectors.
        if (major == 2) {
            collectors.add(new FlashArrayPodRest2XCollector(logger, rest2xClient));
            collectors.add(new FlashArrayProtectionGroupRest2XCollector(logger, rest2xClient));
            collectors.add(new FlashArrayProtectionGroupSnapshotRest2XCollector(logger));
            collectors.add(new FlashArrayProtocolEndpointRest2XCollector(logger));
            // The minor version is compared as a number, so 2.7 and 2.10 add the four file system
            // collectors while 2.6 does not.
            if (rest2xClient.getApiVersionMinor() >= 7) {
                collectors.add(new FileSystemsFolderRest2XCollector());
                collectors.add(new FlashArrayFileSystemRest2XCollector(logger, rest2xClient));
                collectors.add(new FlashArrayDirectoryRest2XCollector(logger, rest2xClient));
                collectors.add(new FlashArrayDirectorySnapshotRest2XCollector(logger, rest2xClient));
            }
        } else {
            // These collectors receive pureRestClient as stored, null included.
            collectors.add(new FlashArrayPodCollector(logger, pureRestClient));
            collectors.add(new FlashArrayProtectionGroupCollector(logger, pureRestClient));
            collectors.add(new FlashArrayProtectionGroupSnapshotCollector(logger));
            collectors.add(new FlashArrayProtocolEndpointCollector(logger));
        }
        // The logged count is the whole list: 21 for API 2.6 or for any major other than 2, and 25
        // for 2.7 and later.
        logger.info(String.format("Created %d collectors for REST API major version %d", collectors.size(), major));
        return collectors;
    }
}
