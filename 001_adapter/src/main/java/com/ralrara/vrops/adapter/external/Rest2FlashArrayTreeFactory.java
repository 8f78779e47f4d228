/*
 * Builds an in-memory graph of one storage array for a monitoring adapter by reading resources
 * through the REST 2.x client and linking them parent to child. create() first fills the tree's
 * maps with model objects, array attributes first, then lets an alert parser attach each alert,
 * then runs connect methods that only append to getChildren() lists. Several connect steps read
 * links made by earlier ones, so call order matters, and one object may sit under several parents,
 * such as a host under the array, the Hosts folder and its host groups. File system resources are
 * added only for API version 2.7 or a later 2.x.
 */
package com.ralrara.vrops.adapter.external;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.ralrara.rest.exceptions.ClientErrorException;
import com.ralrara.rest.exceptions.PureException;
import com.ralrara.vrops.adapter.event.PureMessageParserFactory;
import com.ralrara.vrops.adapter.helper.FlashArrayInstanceResourceKeyBuilder;
import com.ralrara.vrops.adapter.helper.Memoizer;
import com.ralrara.vrops.adapter.helper.VSphereDataImporter;
import com.ralrara.vrops.adapter.model.ArrayConnectionCommon;
import com.ralrara.vrops.adapter.model.FileSystemsFolder;
import com.ralrara.vrops.adapter.model.FlashArrayAttributes;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Host;
import com.ralrara.vrops.adapter.model.HostGroup;
import com.ralrara.vrops.adapter.model.HostsFolder;
import com.ralrara.vrops.adapter.model.OffloadTarget;
import com.ralrara.vrops.adapter.model.Pod;
import com.ralrara.vrops.adapter.model.PodArray;
import com.ralrara.vrops.adapter.model.PodsFolder;
import com.ralrara.vrops.adapter.model.Port;
import com.ralrara.vrops.adapter.model.ProtectionFolder;
import com.ralrara.vrops.adapter.model.ProtectionGroup;
import com.ralrara.vrops.adapter.model.ProtectionGroupAndSnapshot;
import com.ralrara.vrops.adapter.model.ProtectionGroupSnapshot;
import com.ralrara.vrops.adapter.model.ProtocolEndpoint;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.RemoteProtectionGroup;
import com.ralrara.vrops.adapter.model.SnapshotReplicationStatus;
import com.ralrara.vrops.adapter.model.Target;
import com.ralrara.vrops.adapter.model.VM;
import com.ralrara.vrops.adapter.model.Volume;
import com.ralrara.vrops.adapter.model.VolumeFolder;
import com.ralrara.vrops.adapter.model.VolumeGroup;
import com.ralrara.vrops.adapter.model.VolumeSnapshot;
import com.ralrara.vrops.adapter.model.VvolVmFolder;
import com.ralrara.vrops.adapter.model.rest2x.Alert;
import com.ralrara.vrops.adapter.model.rest2x.Array;
import com.ralrara.vrops.adapter.model.rest2x.ArrayConnection;
import com.ralrara.vrops.adapter.model.rest2x.Connection;
import com.ralrara.vrops.adapter.model.rest2x.Directory;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryExport;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryQuota;
import com.ralrara.vrops.adapter.model.rest2x.DirectorySnapshot;
import com.ralrara.vrops.adapter.model.rest2x.FileSystem;
import com.ralrara.vrops.adapter.model.rest2x.HostGroups;
import com.ralrara.vrops.adapter.model.rest2x.Hosts;
import com.ralrara.vrops.adapter.model.rest2x.Offload;
import com.ralrara.vrops.adapter.model.rest2x.PodArrayStatus;
import com.ralrara.vrops.adapter.model.rest2x.Pods;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupSnapshots;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroups;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupsWithTargets;
import com.ralrara.vrops.adapter.model.rest2x.RelatedResource;
import com.ralrara.vrops.adapter.model.rest2x.VolumeGroups;
import com.ralrara.vrops.adapter.model.rest2x.VolumeSnapshots;
import com.ralrara.vrops.adapter.model.rest2x.Volumes;
import com.ralrara.vrops.adapter.model.rest2x.response.ProtectionGroupSnapshotTransfer;
import com.ralrara.vrops.adapter.util.RalraRaAdapterNameUtil;
import com.ralrara.vrops.adapter.util.StopwatchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Each create() call builds a fresh FlashArrayTree, but the volumes field keeps the volume map of
 * the latest call, so an instance carries state between the volume step and the VM step of a
 * build.
 */
public class Rest2FlashArrayTreeFactory implements FlashArrayTreeFactory {

    /**
     * Source of every array read in this class; connect methods such as connectVolumeToHost also
     * call it, so building a tree makes REST calls in both the creation phase and the linking
     * phase.
     */
    private final Rest2xClient rest2xClient;
    private final Logger logger;
    private final PureMessageParserFactory pureMessageParserFactory;
    /**
     * Tag key set to true on the folders, protocol endpoints, offload targets, remote protection
     * groups and vVol VMs built here; it is public so code outside this class can read the same
     * key.
     */
    public static final String RELATED_TO_VSPHERE_TAG = "vSphere.related";
    /**
     * Tag key set to true only on hosts that connectVolumeToHost finds with at least one connected
     * volume present in the volume map.
     */
    private static final String RELATED_TO_PURITY_HOST = "purityHost.related";
    /**
     * Its resource key is read by the include checks that let each optional resource type be
     * skipped, and the whole config is passed to the test-only check in createFlashArrayVM.
     */
    private ResourceConfig adapterInstResource;
    /**
     * Written by createVolumes and read by createFlashArrayVM, which passes it to
     * VSphereDataImporter.importVVolVM; it is null until createVolumes has run.
     */
    private Map<String, Volume> volumes;

    /**
     * @param rest2xClient
     *            the RestClient for this adapter instance
     * @param logger
     *            for logging
     * @param adapterInstResource
     *            resource config for the adapter instance
     */
    public Rest2FlashArrayTreeFactory(final Rest2xClient rest2xClient, final Logger logger,
            final ResourceConfig adapterInstResource) {
        // checkNotNull throws NullPointerException at construction on a null client or logger;
        // adapterInstResource is not checked here, while create() later calls getResourceKey() on
        // it.
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
        this.logger = Preconditions.checkNotNull(logger);
        // One parser factory serves the whole build: create() calls its create(alert) once per
        // alert, and the returned object attaches that alert to the tree.
        this.pureMessageParserFactory = new PureMessageParserFactory(logger, adapterInstResource);
        this.adapterInstResource = adapterInstResource;
    }

    @Override
    public FlashArrayTree create() {
        // Times the whole build from the first REST read to the last link; stop() is called just
        // before the tree is returned.
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "FlashArrayTree");
        FlashArrayTree flashArrayTree = new FlashArrayTree();
        // This should be the 1st thing we create
        flashArrayTree.setFlashArrayAttributes(createFlashArray());

        flashArrayTree.setHostGroups(createHostGroupMap());
        flashArrayTree.setHosts(createHostMap());
        // createVolumes also stores the map in the volumes field, so it must run before
        // createFlashArrayVM below, which imports VMs from that field.
        flashArrayTree.setVolumesByName(createVolumes());
        flashArrayTree.setVolumeGroups(createVolumeGroupMap());
        flashArrayTree.setVolumeSnapshots(createVolumesSnapshot(adapterInstResource));
        // Protection groups are created before their snapshots and remote groups, because both
        // following factory calls read this map back from the tree rather than listing the groups
        // again.
        flashArrayTree.setProtectionGroups(createProtectionGroupMap(adapterInstResource));
        flashArrayTree.setEthPorts(createEthPorts(adapterInstResource));
        flashArrayTree
                .setProtectionGroupSnapshots(createProtectionGroupSnapshotMap(adapterInstResource, flashArrayTree.getProtectionGroups()));
        flashArrayTree.setFcPorts(createFCPorts(adapterInstResource));
        flashArrayTree.setPods(createPods());
        // Needs the array name set by createFlashArray at the top: groups whose source differs
        // from that name and whose name lacks "::" become remote protection groups.
        flashArrayTree
                .setRemoteProtectionGroups(createRemoteProtectionGroupMap(adapterInstResource, flashArrayTree.getProtectionGroups(), 
                		flashArrayTree.getFlashArrayAttributes()));
        // Target arrays are gated by the same include flag as protection groups, and a
        // PureException while listing them leaves this map empty instead of failing the build.
        flashArrayTree.setTargetArrays(createTargetArrays(adapterInstResource));
        // Endpoint objects are built here from their own volume listing; volumes later linked
        // under them are kept off the array and out of the volume folder.
        flashArrayTree.setProtocolEndpoints(createProtocolEndpoints());
        flashArrayTree.setOffloadTargets(createOffloadTargets());
        // VMs come from the volume map cached by createVolumes; the map is empty when VM
        // collection is disabled or the instance is test-only.
        flashArrayTree.setPureVMs(createFlashArrayVM());
        flashArrayTree.setHostsFolder(createHostsFolder());
        flashArrayTree.setVolumeFolder(createVolumeFolder());
        flashArrayTree.setPodsFolder(createPodsFolder());
        flashArrayTree.setProtectionFolder(createProtectionFolder());
        flashArrayTree.setVvolVmFolder(createVvolVmFolder());

        // Alerts are listed after every model map is set and before any link is made, so a parser
        // can look up resources in the tree but sees no parent-child links yet.
        List<Alert> alerts = rest2xClient.listAlerts();
        for (Alert alert : alerts) {
            // Alerts are handled one at a time in the order the client returns them, each with the
            // parser the factory picks for it.
            pureMessageParserFactory.create(alert).associate(alert, flashArrayTree);
        }

        // Creating connections between volumes and hosts
        connectVolumeToHost(flashArrayTree);
        // Creating connections between volumes and host groups
        connectVolumeToHostGroup(flashArrayTree);
        // Creating connections between host and host groups
        connectHostToHostGroup(flashArrayTree);
        // Creating connections between host and array
        connectHostToArray(flashArrayTree);
        // Creating connections between host group and array
        connectHostGroupToArray(flashArrayTree);
        // Creating connection between volume groups and volumes
        connectVolumeGroupToVolume(flashArrayTree);
        // Creating connection between volume and volume snapshot
        connectVolumeToVolumeSnapshot(flashArrayTree);
        // Creating connections between protection group and array
        connectProtectionGroupToArray(flashArrayTree);
        // Creating connections between protection group and volumes
        connectProtectionGroupToVolume(flashArrayTree);
        // Creating connections between protection group and host
        connectProtectionGroupToHost(flashArrayTree);
        // Creating connections between protection group and host group
        connectProtectionGroupToHostGroups(flashArrayTree);
        // Creating connection between protection group snapshot and protection group
        connectProtectionGroupSnapshotToProtectionGroup(flashArrayTree);
        // Creating connections between host and ethernet ports
        connectHostToEthPort(flashArrayTree);
        // Creating connections between ethernet ports and array
        connectETHPortsToArray(flashArrayTree);
        // Creating connections between Array and fibre channel ports
        connectFCPortsToArray(flashArrayTree);
        // Creating connections between Host and fibre channel ports
        connectFCPortsToHost(flashArrayTree);
        // Creating connections between pods and array
        connectPodsToArray(flashArrayTree);
        // Creating connections between pods and volumes
        connectVolumeToPods(flashArrayTree);
        // Creating connections between Array and remote protection group
        connectRemoteProtectionGroupToArray(flashArrayTree);
        // Creating connections between protection group and volume
        connectVolumeToProtectionGroup(flashArrayTree);
        // Creating connections between volume snapshots and array
        connectVolumeSnapshotToArray(flashArrayTree);
        // Creating connections between volume snaphots and protection group snapshots
        connectVolumeSnapshotToProtectionGroupSnapshot(flashArrayTree);
        // Creating connections between pod and protection group
        connectProtectionGroupToPod(flashArrayTree);
        // Creating connections between protection group and remote protection group
        connectLocalProtectionGroupToRemoteProtectionGroup(flashArrayTree);
        // Creating connections between protection group and target flash array
        connectProtectionGroupToTargetArray(flashArrayTree);
        // Creating connections between volume and protection group snapshots
        connectVolumeToProtectionGroupSnapshot(flashArrayTree);
        // Creating connections between protection group snapshots and array
        connectProtectionGroupSnapshotToArray(flashArrayTree);
        // Creating connections between protocol endpoints and array
        connectProtocolEndpointToArray(flashArrayTree);
        // Creating connections between offload targets and flasharray
        connectOffloadTargetToFlashArray(flashArrayTree);
        // Creating connections between vm and array
        connectVMToArray(flashArrayTree);
        // Creating connections between virtual volume and protocol endpoint
        connectVirtualVolumesToProtocolEndpoint(flashArrayTree);
        // Creating connections between protocol endpoint and VM
        connectProtocolEndpointsToVm(flashArrayTree);
        // Creating connections between volume group and vm
        connectVVolGrpToFlasharrayVM(flashArrayTree);
        // Creating connections between volumes and array
        connectVolumeToArray(flashArrayTree);
        // Creating connections between volume Group and array
        connectVolumeGroupToArray(flashArrayTree);
        // Creating connections between virtual volumes and their hosts, host groups and protection groups
        connectVVolChildrenToVVol(flashArrayTree);
        // HostFolder Connections
        connectHostsFolderToFlashArray(flashArrayTree);
        // Only standalone hosts go straight into the Hosts folder; grouped hosts are reached
        // through their host group, which is itself added to the folder by this same step.
        connectHostsAndHostGroupsToHostsFolder(flashArrayTree);

        // ProtectionFolder connections
        connectProtectionFolderToFlashArray(flashArrayTree);
        // The Protection folder gathers local protection groups, offload targets and remote
        // protection groups; each of those maps may be empty when its collection is disabled.
        connectProtectionGroupToProtectionFolder(flashArrayTree);
        connectOffloadTargetToProtectionFolder(flashArrayTree);
        connectRemoteProtectionGroupsToProtectionFolder(flashArrayTree);

        // VolumeFolder connections
        connectVolumeFolderToArray(flashArrayTree);
        // Runs after connectVirtualVolumesToProtocolEndpoint, so volumes already under a protocol
        // endpoint are left out of the folder, matching what connectVolumeToArray does for the
        // array.
        connectVolumesToVolumeFolder(flashArrayTree);
        connectProtocolEndPointToVolumeFolder(flashArrayTree);
        // Relies on connectVVolGrpToFlasharrayVM having run earlier: volume groups already under a
        // vVol VM are kept out of the folder.
        connectNonVvolVolumeGroupToVolumeFolder(flashArrayTree);

        // PodsFolder connections
        connectPodsFolderToArray(flashArrayTree);
        connectPodsToPodsFolder(flashArrayTree);

        // vVolVmFolder connections
        connectVvolVmFolderToArray(flashArrayTree);
        // Every VM in the VM map goes into the vVol VMs folder, so this folder lists the same VMs
        // that connectVMToArray adds to the array.
        connectVMsToVvolVmFolder(flashArrayTree);

        boolean fsIntegrationSupported = false;
        int major = rest2xClient.getApiVersionMajor();
        int minor = rest2xClient.getApiVersionMinor();
        // Only major version 2 with minor 7 or higher enables file systems: 2.6 gives NO, 2.7 and
        // 2.10 give YES, and any major other than 2 gives NO.
        fsIntegrationSupported = (major == 2 && minor >= 7);
        logger.info(String.format("Major is: %d, minor is %d, "
                        + "good enough for FS integration: %s",
                major,
                minor,
                fsIntegrationSupported ? "YES" : "NO"));
        // When the check fails, the file system, directory, export, snapshot, quota and folder
        // entries are never set on the tree, so readers of the tree must allow for them being
        // absent.
        if (fsIntegrationSupported) {
            logger.info("In FS integration");
            // The five maps and the folder are all set before the first connect call, since the
            // connect methods read them back from the tree; each of these create methods returns
            // null when the client returns null.
            flashArrayTree.setFileSystems(createFileSystemsMap());
            flashArrayTree.setDirectories(createDirectoriesMap());
            flashArrayTree.setDirectoryExports(createDirectoryExportsMap());
            flashArrayTree.setDirectorySnapshots(createDirectorySnapshotsMap());
            flashArrayTree.setDirectoryQuotas(createDirectoryQuotasMap());
            flashArrayTree.setFileSystemsFolder(createFileSystemsFolder());
            connectFileSystemsFolderToFlashArray(flashArrayTree);
            connectFileSystemsToFileSystemsFolder(flashArrayTree);
            // Directories are matched to file systems, then exports, snapshots and quotas to
            // directories; these four steps only read the maps, not each other's links, so their
            // order among themselves does not matter.
            connectDirectoriesToFileSystems(flashArrayTree);
            connectDirectoryExportsToDirectories(flashArrayTree);
            connectDirectorySnapshotsToDirectories(flashArrayTree);
            connectDirectoryQuotasToDirectories(flashArrayTree);
        }
        stopwatchLogger.stop();
        return flashArrayTree;
    }

    /**
     * Create a folder of networked hosts (aka, Hosts in Purity).
     *
     * @return a Folder object
     */
    private HostsFolder createHostsFolder() {
        logger.debug("Creating \"Host\" folder object.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // The folder is a fixed object named "Hosts" with no array data; it is tagged with
        // RELATED_TO_VSPHERE_TAG and later filled by connectHostsAndHostGroupsToHostsFolder.
        HostsFolder hostsFolder = new HostsFolder("Hosts");
        hostsFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
        stopwatch.stop();
        logger.debug("Done creating the \"Host\" folder object in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
        return hostsFolder;
    }

    /**
     * Connect a folder of networked hosts to the FlashArray.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectHostsFolderToFlashArray(FlashArrayTree tree) {
        logger.debug("Connecting \"Hosts\" folder to FlashArray.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        // Relies on createHostsFolder's result having been stored in the tree earlier in create();
        // the folder becomes one more child of the array root.
        array.getChildren().add(tree.getHostsFolder());
        stopwatch.stop();
        logger.debug("Done connecting \"Hosts\" folder to FlashArray in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect FlashArray hosts and host groups to the "Hosts" folder created as part of the Tree.
     * Only hosts that are not in a host group are added directly.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectHostsAndHostGroupsToHostsFolder(FlashArrayTree tree) {
        logger.debug("Connecting standalone hosts and host groups to \"Hosts\" folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // A host counts as standalone when getHGroup() is null; createHostMap sets it only when
        // the host listing has a host_group, so host h1 in group g1 is reached through g1 instead
        // of directly.
        for (Host flashArrayHost : tree.getHosts().values()) {
            // A bit of paranoia here to ensure that host is not null
            if (flashArrayHost != null && flashArrayHost.getHGroup() == null) {
                tree.getHostsFolder().getChildren().add(flashArrayHost);
            }
        }
        // Every non-null host group is added, even one with no member hosts, so empty groups still
        // appear in the folder.
        for (HostGroup flashArrayHostGroup : tree.getHostGroups().values()) {
            // A bit of paranoia here to ensure that host group is not null
            if (flashArrayHostGroup != null) {
                tree.getHostsFolder().getChildren().add(flashArrayHostGroup);
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting hosts and host groups to \"Hosts\" folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Hangs the File Systems folder off the array; called only in create()'s file system branch,
     * after createFileSystemsFolder has stored the folder in the tree.
     */
    private void connectFileSystemsFolderToFlashArray(FlashArrayTree tree) {
        logger.debug("Connecting \"FileSystems\" folder to FlashArray.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        array.getChildren().add(tree.getFileSystemsFolder());
        stopwatch.stop();
        logger.debug("Done connecting \"FileSystems\" folder to FlashArray in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Adds each non-null file system from the tree's map to the File Systems folder; the map comes
     * from createFileSystemsMap, keyed by file system name.
     */
    private void connectFileSystemsToFileSystemsFolder(FlashArrayTree tree) {
        logger.debug("Connecting standalone file systems to \"FileSystems\" folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        for (FileSystem fileSystem : tree.getFileSystems().values()) {
            // A bit of paranoia here to ensure that the object is not null
            if (fileSystem != null) {
                tree.getFileSystemsFolder().getChildren().add(fileSystem);
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting file systems to \"FileSystems\" folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Puts each directory under the file system whose name equals the directory's
     * file_system.name; directories with no file system reference, or naming a file system not in
     * the map, are left unattached.
     */
    private void connectDirectoriesToFileSystems(FlashArrayTree tree) {
        logger.debug("Connecting standalone directories to file systems folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // The copy has the same keys as the tree's map, which createFileSystemsMap keys by
        // FileSystem::getName, so lookups compare directory.file_system.name against those names.
        final Map<String, FileSystem> fileSystemMap = tree.getFileSystems().entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)
        );
        // Iterate through the earlier created directory list
        for (Directory directory : tree.getDirectories().values()) {
            if (directory != null && directory.file_system != null && directory.file_system.name != null) {
                FileSystem fileSystem = fileSystemMap.get(directory.file_system.name);
                // Did we get a good mapping?
                if (fileSystem != null) {
                    fileSystem.getChildren().add(directory);
                    logger.debug(String.format("Connected directory, %s, to FS, %s.",
                            directory.directory_name,
                            fileSystem.name));
                }
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting directories to file systems in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Puts each export under the directory named by its directory.name, looked up among keys
     * produced by Directory::getName; an export whose directory is unknown stays unattached.
     */
    private void connectDirectoryExportsToDirectories(FlashArrayTree tree) {
        logger.debug("Connecting standalone directory exports to directories.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        final Map<String, Directory> directoryMap = tree.getDirectories().entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)
        );
        // Iterate through the earlier created directory export list
        for (DirectoryExport directoryExport : tree.getDirectoryExports().values()) {
            if (directoryExport != null && directoryExport.directory != null && directoryExport.directory.name != null) {
                Directory directory = directoryMap.get(directoryExport.directory.name);
                // Did we get a good mapping?
                if (directory != null) {
                    directory.getChildren().add(directoryExport);
                    logger.debug(String.format("Connected directory export, %s, to directory, %s.",
                            directoryExport.export_name,
                            directory.directory_name));
                }
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting directory exports to directories in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Puts each directory snapshot under the directory named by its source.name, so a snapshot
     * becomes a child of the directory it was taken from; unmatched snapshots are skipped.
     */
    private void connectDirectorySnapshotsToDirectories(FlashArrayTree tree) {
        logger.debug("Connecting standalone directory exports to directories.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        final Map<String, Directory> directoryMap = tree.getDirectories().entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)
        );
        // Iterate through the earlier created directory snapshot list
        for (DirectorySnapshot directorySnapshot : tree.getDirectorySnapshots().values()) {
            if (directorySnapshot != null && directorySnapshot.source != null && directorySnapshot.source.name != null) {
                Directory directory = directoryMap.get(directorySnapshot.source.name);
                // Did we get a good mapping?
                if (directory != null) {
                    directory.getChildren().add(directorySnapshot);
                    logger.debug(String.format("Connected directory export, %s, to directory, %s.",
                            directorySnapshot.name,
                            directory.directory_name));
                }
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting directory exports to directories in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Puts each quota under the directory named by its directory.name; the log line names the
     * quota by rule_name, while the map key is DirectoryQuota::getName.
     */
    private void connectDirectoryQuotasToDirectories(FlashArrayTree tree) {
        logger.debug("Connecting standalone directory quotas to \"FileSystems\" folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        final Map<String, Directory> directoryMap = tree.getDirectories().entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)
        );
        // Iterate through the earlier created directory quota list
        for (DirectoryQuota directoryQuota : tree.getDirectoryQuotas().values()) {
            if (directoryQuota != null && directoryQuota.directory != null && directoryQuota.directory.name != null) {
                Directory directory = directoryMap.get(directoryQuota.directory.name);
                // Did we get a good mapping?
                if (directory != null) {
                    directory.getChildren().add(directoryQuota);
                    logger.debug(String.format("Connected directory quota, %s, to directory, %s.",
                            directoryQuota.rule_name,
                            directory.directory_name));
                }
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting directory quotas to directory quotas folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Create a folder of protection groups.
     *
     * @return a Protection Folder object
     */
    private ProtectionFolder createProtectionFolder() {
        logger.debug("Creating \"Protection\" folder object.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Fixed folder named "Protection"; its children come from three later steps: local
        // protection groups, offload targets and remote protection groups.
        ProtectionFolder protectionFolder = new ProtectionFolder("Protection");
        protectionFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
        stopwatch.stop();
        logger.debug("Done creating the \"Protection\" folder object in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
        return protectionFolder;
    }

    /**
     * Connect a folder of protection groups to the FlashArray.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectProtectionFolderToFlashArray(FlashArrayTree tree) {
        logger.debug("Connecting \"Protection\" folder to FlashArray.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        // The folder is attached to the array before its own children are added, which works
        // because every link step only appends to children lists.
        array.getChildren().add(tree.getProtectionFolder());
        stopwatch.stop();
        logger.debug("Done connecting \"Protection\" folder to FlashArray in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect protection groups to the protection folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectProtectionGroupToProtectionFolder(FlashArrayTree tree) {
        logger.debug("Connecting protection groups to the protection folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Every value here is a ProtectionGroup built by createProtectionGroupMap; the map is
        // empty when protection group collection is disabled, leaving this step nothing to add.
        for (ProtectionGroup protectiongroup : tree.getProtectionGroups().values()) {
            tree.getProtectionFolder().getChildren().add(protectiongroup);
        }
        stopwatch.stop();
        logger.debug("Done connecting protection groups to the protection folder in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect offload targets to the protection folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectOffloadTargetToProtectionFolder(FlashArrayTree tree) {
        logger.debug("Connecting offload targets to the protection folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Offload targets come from createOffloadTargets, which has no include flag, so they are
        // added whenever the array reports any.
        for (OffloadTarget offloadTarget : tree.getOffloadTargets().values()) {
            tree.getProtectionFolder().getChildren().add(offloadTarget);
        }
        stopwatch.stop();
        logger.debug("Done connecting offload targets to the protection folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect remote protection groups to the protection folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectRemoteProtectionGroupsToProtectionFolder(FlashArrayTree tree) {
        logger.debug("Connecting remote protection groups to the protection folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Remote protection groups are also added directly under the array by
        // connectRemoteProtectionGroupToArray and under their local group, so each appears under
        // several parents.
        for (RemoteProtectionGroup remoteProtectionGroup : tree.getRemoteProtectionGroups().values()) {
            tree.getProtectionFolder().getChildren().add(remoteProtectionGroup);
        }
        stopwatch.stop();
        logger.debug("Done connecting remote protection groups to the protection folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Create a folder of volumes.
     *
     * @return a Volume Folder object
     */
    private VolumeFolder createVolumeFolder() {
        logger.debug("Creating \"Volume\" folder object.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Named "Volumes"; it later holds volumes outside protocol endpoints, every protocol
        // endpoint, and volume groups outside vVol VMs.
        VolumeFolder volumeFolder = new VolumeFolder("Volumes");
        volumeFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
        stopwatch.stop();
        logger.debug("Done creating the \"Volume\" folder object in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
        return volumeFolder;
    }

    /**
     * Connect a folder of volumes to the FlashArray.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectVolumeFolderToArray(FlashArrayTree tree) {
        logger.debug("Connecting \"Volume\" folder to FlashArray.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        array.getChildren().add(tree.getVolumeFolder());
        stopwatch.stop();
        logger.debug("Done connecting \"Volume\" folder to FlashArray in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect all volumes (not attached to a protocol endpoint (vVol volumes)) to the volume folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectVolumesToVolumeFolder(FlashArrayTree tree) {
        logger.debug("Connecting volumes to the volumes folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        for (Volume volume : tree.getVolumesByName().values()) {
            boolean isParentPresent = false;
            // For each volume this scans every endpoint's children list, so the cost grows with
            // volumes times endpoints times endpoint children; a volume under any endpoint is left
            // to that endpoint.
            for (ProtocolEndpoint protocolEndpoint : tree.getProtocolEndpoints().values()) {
                if (protocolEndpoint.getChildren().contains(volume)) {
                    isParentPresent = true;
                    break;
                }
            }
            if (!isParentPresent) {
                tree.getVolumeFolder().getChildren().add(volume);
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting volumes to the volumes folder in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect all protocol endpoints to the volume folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectProtocolEndPointToVolumeFolder(FlashArrayTree tree) {
        logger.debug("Connecting Protocol Endpoints to the volume folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Endpoints are added without filtering, so vVol volumes reach the folder through their
        // endpoint rather than directly.
        tree.getVolumeFolder().getChildren().addAll(tree.getProtocolEndpoints().values());
        stopwatch.stop();
        logger.debug("Done connecting Protocol Endpoints to the volume folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect all volume groups that are not attached to a vm (vvols) to the volume folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectNonVvolVolumeGroupToVolumeFolder(FlashArrayTree tree) {
        logger.debug("Connecting non vVol related volume groups to the volume folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // A volume group counts as vVol-related only if some VM already lists it as a child; the
        // test uses the links made by connectVVolGrpToFlasharrayVM.
        for (VolumeGroup volumeGroup : tree.getVolumeGroups().values()) {
            boolean isParentPresent = false;
            for (VM flashArrayVm : tree.getPureVMs().values()) {
                if (flashArrayVm.getChildren().contains(volumeGroup)) {
                    isParentPresent = true;
                    break;
                }
            }
            if (!isParentPresent) {
                tree.getVolumeFolder().getChildren().add(volumeGroup);
            }
        }
        stopwatch.stop();
        logger.debug("Done connecting non vVol related volume groups to the volume folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Create a folder of pods.
     *
     * @return a Pod Folder object
     */
    private PodsFolder createPodsFolder() {
        logger.debug("Creating \"Pods\" folder object.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Named "Pods" and tagged like the other folders; pods are added by
        // connectPodsToPodsFolder, and the same pods also sit directly under the array.
        PodsFolder podsFolder = new PodsFolder("Pods");
        podsFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
        stopwatch.stop();
        logger.debug("Done creating the \"Pods\" folder object in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
        return podsFolder;
    }

    /**
     * Connect a folder of pods to the FlashArray.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectPodsFolderToArray(FlashArrayTree tree) {
        logger.debug("Connecting \"Pods\" folder to FlashArray.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        array.getChildren().add(tree.getPodsFolder());
        stopwatch.stop();
        logger.debug("Done connecting \"Pods\" folder to FlashArray in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect all pods to the pods folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectPodsToPodsFolder(FlashArrayTree tree) {
        logger.debug("Connecting pods to the pods folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        for (Pod pod : tree.getPods().values()) {
            tree.getPodsFolder().getChildren().add(pod);
        }
        stopwatch.stop();
        logger.debug("Done connecting pods to the pods folder in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Create a Folder to contain Pure Storage virtual machines (aka, vVol VMs in vCenter).
     *
     * @return a Virtual Volume VM Folder object
     */
    private VvolVmFolder createVvolVmFolder() {
        logger.debug("Creating \"vVol VM\" folder object.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Named "vVol VMs"; it receives every VM in the VM map, which is empty when VM collection
        // is disabled or the instance is test-only.
        VvolVmFolder vvolVmFolder = new VvolVmFolder("vVol VMs");
        vvolVmFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
        stopwatch.stop();
        logger.debug("Created the \"vVol VM\" folder object in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
        return vvolVmFolder;
    }

    /**
     * Create a File Systems folder.
     * @return a File Systems Folder object
     */
    private FileSystemsFolder createFileSystemsFolder() {
        logger.debug("Creating \"File Systems\" folder object.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Created only in create()'s file system branch; it is tagged like the other folders and
        // filled by connectFileSystemsToFileSystemsFolder.
        FileSystemsFolder fileSystemsFolder = new FileSystemsFolder("File Systems");
        fileSystemsFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
        stopwatch.stop();
        logger.debug("Created the \"File Systems\" folder object in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
        return fileSystemsFolder;
    }

    /**
     * Connect the vVol VMs folder to the FlashArray.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectVvolVmFolderToArray(FlashArrayTree tree) {
        logger.debug("Connecting \"vVol VMs\" folder to FlashArray.");
        Stopwatch stopwatch = Stopwatch.createStarted();
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        array.getChildren().add(tree.getVvolVmFolder());
        stopwatch.stop();
        logger.debug("Done connecting the \"vVol VMs\" folder to FlashArray in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * Connect virtual volume backed VMs to the vVol VMs folder.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectVMsToVvolVmFolder(FlashArrayTree tree) {
        logger.debug("Connecting virtual volume backed VMs to the vVol VMs folder.");
        Stopwatch stopwatch = Stopwatch.createStarted();

        tree.getVvolVmFolder().getChildren().addAll(tree.getPureVMs().values());
        stopwatch.stop();
        logger.debug("Done connecting virtual volume backed VMs to the vVol VMs folder in "
                + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    /**
     * @param tree Rest2FlashArray tree representation
     */
    private void connectHostToEthPort(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "ethernet ports", "host");
        for (Host host : tree.getHosts().values()) {
            for (Port eth : tree.getEthPorts().values()) {
                // Each host is tested against every port, hosts times ports checks; a port whose
                // IQN is contained in host.getIqn() becomes the host's child, and one port may sit
                // under several hosts.
                if (host.getIqn().contains(eth.getIqn())) {
                    host.getChildren().add(eth);
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * @param tree Rest2FlashArray tree representation
     */
    private void connectETHPortsToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "ethernet ports", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (Port ethPort : tree.getEthPorts().values()) {
            // Every collected Ethernet port hangs off the array as well as off any matching host;
            // the map is empty when Ethernet collection is disabled.
            array.getChildren().add(ethPort);
        }
        stopwatchLogger.stop();
    }

    /**
     * Reads the array's name, id and version; this object is the root every later connect step
     * adds to, and its name is used to tell local protection groups from remote ones.
     */
    private FlashArrayAttributes createFlashArray() {
        FlashArrayAttributes flashArrayAttributes = new FlashArrayAttributes();
        Array array = rest2xClient.getArray();
        flashArrayAttributes.setArrayName(array.name);
        flashArrayAttributes.setId(array.id);
        flashArrayAttributes.setVersion(array.version);
        return flashArrayAttributes;
    }

    private Map<String, HostGroup> createHostGroupMap() {
        Map<String, HostGroup> hostGroupsMap = new HashMap<>();
        Map<String, List<String>> hostGrouptoHostMap = new HashMap<>();
        List<HostGroups> hostGroups = rest2xClient.listHostGroups();
        // Two listings are combined: the host group list supplies the groups, and the
        // group-with-host list supplies the membership pairs.
        List<RelatedResource> hostGroupsWithHost = rest2xClient.listHostGroupsWithHost();

        // Groups member host names by group name, skipping pairs with no group; e.g. pairs
        // (g1,h1), (g1,h2), (g2,h3) give {g1:[h1,h2], g2:[h3]}. This is the same grouping
        // setRelatedResources performs.
        for (RelatedResource hGroup : hostGroupsWithHost) {
            if (hGroup.group != null) {
                if (hostGrouptoHostMap.containsKey(hGroup.group.name)) {
                    hostGrouptoHostMap.get(hGroup.group.name).add(hGroup.member.name);
                } else {
                    ArrayList<String> hosts = new ArrayList<>();
                    hosts.add(hGroup.member.name);
                    hostGrouptoHostMap.put(hGroup.group.name, hosts);
                }
            }
        }
        for (HostGroups hGroup : hostGroups) {
            HostGroup hostGroup = new HostGroup();
            // A group missing from the membership map gets an empty list, so
            // connectHostToHostGroup can loop over getHosts() without a null check; the name is
            // the map key, so a repeated name keeps the last group.
            if (hostGrouptoHostMap.containsKey(hGroup.name)) {
                hostGroup.setHosts(hostGrouptoHostMap.get(hGroup.name));
            } else {
                hostGroup.setHosts(new ArrayList<>());
            }
            hostGroup.setName(hGroup.name);
            hostGroupsMap.put(hostGroup.getName(), hostGroup);
        }
        return hostGroupsMap;
    }

    private Map<String, Host> createHostMap() {
        // Hosts are keyed by name; the IQN, WWN and NQN values are copied from the listing as
        // given and later drive port matching in connectHostToEthPort and connectFCPortsToHost.
        List<Hosts> hosts = rest2xClient.listHosts();
        Map<String, Host> hostsMap = new HashMap<>();
        for (Hosts pureHost : hosts) {
            String hostName = pureHost.name;
            Host host = new Host();
            // Set the IQN from the host
            host.setIqn(pureHost.iqns);
            // Set the hgroup from the host
            if (pureHost.host_group != null) {
                host.setHGroup(pureHost.host_group.name);
            }
            host.setName(hostName);
            // Only the names of the preferred arrays are kept, in listing order.
            List<String> preferredArrays = pureHost.preferred_arrays.stream()
                    .map(arr -> arr.name)
                    .collect(Collectors.toList());
            host.setPreferredArray(preferredArrays);
            host.setWwn(pureHost.wwns);
            host.setNqn(pureHost.nqns);
            hostsMap.put(hostName, host);
        }
        return hostsMap;
    }

    /**
     * Keys each file system by getName(); a null list yields null instead of an empty map, and two
     * entries with the same name make Collectors.toMap throw IllegalStateException, which ends the
     * whole build.
     */
    private Map<String, FileSystem> createFileSystemsMap() {
        List<FileSystem> fileSystems = rest2xClient.listFileSystems();
        if (fileSystems != null) {
            return fileSystems.stream().collect(Collectors.toMap(FileSystem::getName, Function.identity()));
        }
        return null;
    }

    /**
     * Keys directories by Directory::getName, the same names the export, snapshot and quota link
     * steps look up; a null listing gives a null map.
     */
    private Map<String, Directory> createDirectoriesMap() {
        List<Directory> directories = rest2xClient.listDirectories();
        if (directories != null) {
            return directories.stream().collect(Collectors.toMap(Directory::getName, Function.identity()));
        }
        return null;
    }

    /**
     * Keys exports by DirectoryExport::getName; duplicate names make Collectors.toMap throw
     * IllegalStateException.
     */
    private Map<String, DirectoryExport> createDirectoryExportsMap() {
        List<DirectoryExport> directoryExports = rest2xClient.listDirectoryExports();
        if (directoryExports != null) {
            return directoryExports.stream().collect(Collectors.toMap(DirectoryExport::getName, Function.identity()));
        }
        return null;
    }

    /**
     * Keys directory snapshots by DirectorySnapshot::getName; a null listing gives a null map
     * rather than an empty one.
     */
    private Map<String, DirectorySnapshot> createDirectorySnapshotsMap() {
        List<DirectorySnapshot> directorySnapshots = rest2xClient.listDirectorySnapshots();
        if (directorySnapshots != null) {
            return directorySnapshots.stream().collect(Collectors.toMap(DirectorySnapshot::getName, Function.identity()));
        }
        return null;
    }

    /**
     * Iterate over all the directory quotas.
     * @return directory quotas by name, or null if the array returned no list
     */
    private Map<String, DirectoryQuota> createDirectoryQuotasMap() {
        List<DirectoryQuota> directoryQuotas = rest2xClient.listDirectoryQuotas();
        if (directoryQuotas != null) {
            // Duplicate quota names make Collectors.toMap throw IllegalStateException rather than
            // keep one of them.
            return directoryQuotas.stream().collect(Collectors.toMap(DirectoryQuota::getName, Function.identity()));
        }
        return null;
    }

    private Map<String, Pod> createPods() {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "pods");
        List<Pods> pods = rest2xClient.listPods();
        Map<String, Pod> podsMap = new HashMap<>();
        for (Pods purePod : pods) {
            Pod pod = new Pod();
            List<PodArray> podArrays = new ArrayList<>();
            // Each array member of the pod becomes a PodArray carrying its status, id, name,
            // mediator status, pre-election flag and frozen-at value, in listing order.
            for (PodArrayStatus purePodArray : purePod.arrays) {
                podArrays.add(new PodArray(purePodArray.status, purePodArray.id, purePodArray.name,
                        purePodArray.mediator_status, purePodArray.pre_elected, purePodArray.frozen_at));
            }
            pod.setArrays(podArrays);
            pod.setName(purePod.name);
            // Failover preferences are optional; when absent the pod's preference is not set at
            // all, rather than set to an empty list.
            if (purePod.failover_preferences != null) {
                List<String> names = purePod.failover_preferences.stream().map(it -> it.name).collect(Collectors.toList());
                pod.setFailoverPreference(names);
            }
            pod.setLinkSourceCount(purePod.link_source_count);
            pod.setLinkTargetCount(purePod.link_target_count);
            pod.setRequestedPromotionState(purePod.requested_promotion_state);
            // Only the source's name is kept; a pod with no source leaves it unset.
            if (purePod.source != null) {
                pod.setSource(purePod.source.name);
            }
            pod.setPromotionStatus(purePod.promotion_status);
            // Keyed by pod name; connectVolumeToPods and connectProtectionGroupToPod match against
            // this name.
            podsMap.put(pod.getName(), pod);
        }
        stopwatchLogger.stop();
        return podsMap;
    }

    private Map<String, Volume> createVolumes() {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes");
        // The false argument separates this call from createProtocolEndpoints, which lists with
        // true; the volume map holds only what this call returns.
        List<Volumes> volumesList = rest2xClient.listVolumes(false);
        Map<String, Volume> volumes = new HashMap<>();
        for (Volumes vol : volumesList) {
            Volume volume = new Volume();
            String volumeName = vol.name;
            volume.setName(volumeName);
            // created is passed to Date(long), so it is read as milliseconds since the epoch; a
            // volume without a creation time keeps no date.
            if (vol.created != null) {
                volume.setCreated(new Date(vol.created));
            }
            // QoS limits are copied only when a qos block is present.
            if (vol.qos != null) {
                volume.setBandwidthLimit(vol.qos.bandwidth_limit);
                volume.setIopsLimit(vol.qos.iops_limit);
            }
            volume.setSerial(vol.serial);
            volume.setPromotionStatus(vol.promotion_status);
            volume.setSize(vol.provisioned);
            volume.setRequestedPromotionState(vol.requested_promotion_state);
            volume.setTimeRemaining(vol.time_remaining);
            if (vol.source != null) {
                volume.setSource(vol.source.name);
            }
            // Keyed by volume name, which is what connections, group membership lists and snapshot
            // sources are matched against in the connect steps.
            volumes.put(volumeName, volume);
        }
        stopwatchLogger.stop();
        // Kept for createFlashArrayVM, which runs later in the same build.
        this.volumes = volumes;
        return volumes;
    }

    private Map<String, Port> createFCPorts(final ResourceConfig adapterInstResource) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "fibre channel ports");
        Map<String, Port> flashArrayFCPorts = new HashMap<>();
        // Return early if the user has disabled collection of fibre channel port resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeFCPorts(adapterInstResource.getResourceKey())) {
            logger.info("Collection of fibre channel port resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return flashArrayFCPorts;
        }
        // The same port listing serves both port kinds: a port counts as Fibre Channel here when
        // it has both a name and a WWN, and as Ethernet in createEthPorts when it has a name and
        // an IQN.
        List<Port> fcPorts = rest2xClient.listPorts();
        for (Port fcPort : fcPorts) {
            boolean isFCPort = fcPort.getName() != null && fcPort.getWwn() != null;
            if (isFCPort) {
                fcPort.setType(Port.Type.FC);
                // Key is name followed by WWN, e.g. name p1 with WWN w1 gives p1w1, so two ports
                // sharing a name but with different WWNs are both kept.
                flashArrayFCPorts.put(fcPort.getName() + fcPort.getWwn(), fcPort);
            }
        }
        stopwatchLogger.stop();
        return flashArrayFCPorts;
    }

    private Map<String, ArrayConnectionCommon> createTargetArrays(final ResourceConfig adapterInstResource) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "target arrays");
        Map<String, ArrayConnectionCommon> flashArrayTargetArrayMap = new HashMap<>();
        // Return early if the user has disabled collection of target array resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
            logger.info("Collection of target array resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return flashArrayTargetArrayMap;
        }
        List<ArrayConnection> pureArrayConnectionCommons = null;
        // A PureException from the listing is logged and gives an empty map; other exception types
        // are not caught here and end the build.
        try {
            pureArrayConnectionCommons = rest2xClient.listArrayConnections();
        } catch (PureException pureException) {
            logger.error("Error while retrieving target FlashArray: ", pureException);
            return flashArrayTargetArrayMap;
        }
        pureArrayConnectionCommons.forEach(pureArrayConnection -> {
            ArrayConnectionCommon arrayConnectionCommon = new ArrayConnectionCommon();
            arrayConnectionCommon.setArrayName(pureArrayConnection.name);
            arrayConnectionCommon.setId(pureArrayConnection.id);
            arrayConnectionCommon.setManagementAddress(pureArrayConnection.management_address);
            arrayConnectionCommon.setStatus(pureArrayConnection.status);
            // Throttled is true when either the default or the window limit is set; with no
            // throttle block the flag is not set at all.
            if (pureArrayConnection.throttle != null) {
                arrayConnectionCommon.setThrottled(pureArrayConnection.throttle.default_limit != null
                        || pureArrayConnection.throttle.window_limit != null);
            }
            // The single connection type is wrapped in a one-element list.
            arrayConnectionCommon.setType(Collections.singletonList(pureArrayConnection.type));
            // Connected is true only for the exact status string "connected"; a null status leaves
            // the flag unset.
            if (pureArrayConnection.status != null) {
                arrayConnectionCommon.setConnected(pureArrayConnection.status.equals("connected"));
            }
            arrayConnectionCommon.setReplicationAddress(pureArrayConnection.replication_addresses);
            arrayConnectionCommon.setVersion(pureArrayConnection.version);
            // Keyed by the connected array's name, which connectProtectionGroupToTargetArray looks
            // up from each protection group target.
            flashArrayTargetArrayMap.put(pureArrayConnection.name, arrayConnectionCommon);
        });
        stopwatchLogger.stop();
        return flashArrayTargetArrayMap;
    }

    private Map<String, VolumeGroup> createVolumeGroupMap() {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups");
        Map<String, VolumeGroup> volumeGroups = new HashMap<>();
        Map<String, List<String>> volumeGroupToVolumeMap = new HashMap<>();
        List<VolumeGroups> volumeGroupList = rest2xClient.listVolumeGroups();
        List<RelatedResource> volumeGroupsWithVolumesList = rest2xClient.listVolumeGroupsWithVolumes();
        // Membership pairs are grouped by volume group name; groups with no pairs get an empty
        // list below, so connectVolumeGroupToVolume can call isEmpty() without a null check.
        setRelatedResources(volumeGroupsWithVolumesList, volumeGroupToVolumeMap);
        for (VolumeGroups volGroup : volumeGroupList) {
            VolumeGroup volumeGroup = new VolumeGroup();
            String volumeGroupName = volGroup.name;
            if (volumeGroupToVolumeMap.containsKey(volumeGroupName)) {
                volumeGroup.setVolumes(volumeGroupToVolumeMap.get(volumeGroupName));
            } else {
                volumeGroup.setVolumes(new ArrayList<>());
            }
            // QoS limits are copied only when the group has a qos block.
            if (volGroup.qos != null) {
                volumeGroup.setBandwidthLimit(volGroup.qos.bandwidth_limit);
                volumeGroup.setIopsLimit(volGroup.qos.iops_limit);
            }
            volumeGroup.setName(volumeGroupName);
            volumeGroups.put(volumeGroupName, volumeGroup);
        }
        stopwatchLogger.stop();
        return volumeGroups;
    }

    private void connectVolumeToHost(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "hosts");
        for (Host host : tree.getHosts().values()) {
            // Makes one connection listing per host, filtered by host_names, so the number of REST
            // calls grows with the number of hosts.
            List<Connection> connections = rest2xClient.listConnections("host_names", host.getName());
            if (connections != null && connections.size() > 0) {
                for (Connection conn : connections) {
                    Volume volume = null;
                    if (conn.volume != null) {
                        // Volumes named in a connection but missing from the volume map are
                        // skipped.
                        volume = tree.getVolumesByName().get(conn.volume.name);
                    }
                    if (volume != null) {
                        host.getChildren().add(volume);
                        // The host is tagged each time a volume is linked; a host with no linked
                        // volume never gets the tag.
                        host.setTag(RELATED_TO_PURITY_HOST, true);
                    }
                }
            }
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeToHostGroup(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "host groups");
        for (HostGroup hostGroup : tree.getHostGroups().values()) {
            // Same per-entity listing as connectVolumeToHost, filtered by host_group_names; host
            // groups are not tagged.
            List<Connection> connections = rest2xClient.listConnections("host_group_names", hostGroup.getName());
            if (connections != null && !connections.isEmpty()) {
                for (Connection conn : connections) {
                    Volume volume = null;
                    if (conn.volume != null) {
                        volume = tree.getVolumesByName().get(conn.volume.name);
                    }
                    if (volume != null) {
                        hostGroup.getChildren().add(volume);
                    }
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * @param tree Rest2FlashArray tree representation
     */
    private void connectHostToHostGroup(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "hosts", "host groups");
        for (HostGroup hostGroup : tree.getHostGroups().values()) {
            // Member names come from createHostGroupMap; a name with no host in the host map adds
            // nothing.
            for (String hostName : hostGroup.getHosts()) {
                Host host = tree.getHosts().get(hostName);
                if (host != null) {
                    hostGroup.getChildren().add(host);
                }
            }
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (Volume volume : tree.getVolumesByName().values()) {
            boolean isParentPresent = false;
            // Volumes already under a protocol endpoint are left off the array; this depends on
            // connectVirtualVolumesToProtocolEndpoint having run first in create().
            for (ProtocolEndpoint protocolEndpoint : tree.getProtocolEndpoints().values()) {
                if (protocolEndpoint.getChildren().contains(volume)) {
                    isParentPresent = true;
                    break;
                }
            }
            if (!isParentPresent) {
                array.getChildren().add(volume);
            }
        }
        stopwatchLogger.stop();
    }

    private void connectHostToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "hosts", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (Host host : tree.getHosts().values()) {
            // Every host becomes an array child, including hosts that are also under a host group.
            array.getChildren().add(host);
        }
        stopwatchLogger.stop();
    }

    private void connectHostGroupToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "host groups", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (HostGroup hostGroup : tree.getHostGroups().values()) {
            array.getChildren().add(hostGroup);
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeGroupToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        // A volume group already under a vVol VM is kept off the array; the check relies on
        // connectVVolGrpToFlasharrayVM having run earlier in create().
        for (VolumeGroup volumeGroup : tree.getVolumeGroups().values()) {
            boolean isParentPresent = false;
            for (VM flashArrayVm : tree.getPureVMs().values()) {
                if (flashArrayVm.getChildren().contains(volumeGroup)) {
                    isParentPresent = true;
                    break;
                }
            }
            if (!isParentPresent) {
                array.getChildren().add(volumeGroup);
            }
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeGroupToVolume(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups", "volumes");
        for (VolumeGroup volumeGroup : tree.getVolumeGroups().values()) {
            List<String> volumes = volumeGroup.getVolumes();
            // The member name list of each group is logged at debug level before linking.
            logger.debug("Volumes in volume Group: " + volumeGroup.getName() + " are : " + volumes);
            if (!volumes.isEmpty()) {
                for (String volume : volumes) {
                    // A name not found in the volume map adds no child.
                    Volume member = tree.getVolumesByName().get(volume);
                    // Linked volumes keep the order of the group's member list.
                    if (member != null) {
                        volumeGroup.getChildren().add(member);
                    }
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * @param tree Rest2FlashArray tree representation
     */
    private void connectFCPortsToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "fibre channel ports", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (Port fcPort : tree.getFcPorts().values()) {
            array.getChildren().add(fcPort);
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeToPods(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "pods");
        for (Pod pod : tree.getPods().values()) {
            for (Volume volume : tree.getVolumesByName().values()) {
                // Every volume is tested against every pod; a volume belongs to a pod when
                // RalraRaAdapterNameUtil.getPodName of the volume name equals the pod name.
                if (pod.getName().equals(RalraRaAdapterNameUtil.getPodName(volume.getName()))) {
                    pod.getChildren().add(volume);
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * Connect the host to the fibre channel port.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectFCPortsToHost(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "fibre channel ports", "hosts");
        for (Host host : tree.getHosts().values()) {
            for (Port fcPort : tree.getFcPorts().values()) {
                // A port becomes a host child when host.getWwn() contains the port's WWN; every
                // port in the map has a non-null WWN, since createFCPorts drops the others.
                if (host.getWwn().contains(fcPort.getWwn())) {
                    host.getChildren().add(fcPort);
                }
            }
        }
        stopwatchLogger.stop();
    }

    private void connectPodsToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "pods", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (Pod pod : tree.getPods().values()) {
            array.getChildren().add(pod);
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeToVolumeSnapshot(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "snapshots");
        for (Volume volume : tree.getVolumesByName().values()) {
            for (VolumeSnapshot volumeSnapshot : tree.getVolumeSnapshots().values()) {
                // Each snapshot is compared against every volume; a snapshot whose source is null
                // never matches, as String.equals(null) is false.
                if (volumeSnapshot != null && volume.getName().equals(volumeSnapshot.getSource())) {
                    volume.getChildren().add(volumeSnapshot);
                }
            }
        }
        stopwatchLogger.stop();
    }

    private void connectProtectionGroupToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        for (ProtectionGroup protectiongroup : tree.getProtectionGroups().values()) {
            array.getChildren().add(protectiongroup);
        }
        stopwatchLogger.stop();
    }

    private void connectProtectionGroupToVolume(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "volumes");
        for (ProtectionGroup pg : tree.getProtectionGroups().values()) {
            // Member names come from createProtectionGroupMap, whose lists are never null; each
            // name is looked up in the volume map and the result is added as a child.
            List<String> volumes = pg.getVolumes();
            if (!volumes.isEmpty()) {
                for (String volumeName : volumes) {
                    pg.getChildren().add(tree.getVolumesByName().get(volumeName));
                }
            }
        }
        stopwatchLogger.stop();
    }

    private void connectProtectionGroupToHost(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "hosts");
        for (ProtectionGroup pg : tree.getProtectionGroups().values()) {
            List<String> hosts = pg.getHosts();
            if (!hosts.isEmpty()) {
                for (String hostName : hosts) {
                    // Host names come from the group's host membership list and are looked up in
                    // the host map.
                    pg.getChildren().add(tree.getHosts().get(hostName));
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * If there are host groups associated with the protection group,
     * then they belong to the protection group.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectProtectionGroupToHostGroups(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "host groups");
        for (ProtectionGroup pg : tree.getProtectionGroups().values()) {
            List<String> hostGroups = pg.getHGroups();
            if (!hostGroups.isEmpty()) {
                for (String hostGroupName : hostGroups) {
                    // Host group names come from the group's host group membership list and are
                    // looked up in the host group map.
                    pg.getChildren().add(tree.getHostGroups().get(hostGroupName));
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * Connect remote protection groups to the FlashArray.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectRemoteProtectionGroupToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "remote protection groups", "FlashArray");
        FlashArrayAttributes array = tree.getFlashArrayAttributes();
        // Every remote protection group becomes an array child in addition to its place under its
        // local group and the Protection folder.
        for (RemoteProtectionGroup remoteProtectiongroup : tree.getRemoteProtectionGroups().values()) {
            array.getChildren().add(remoteProtectiongroup);
        }
        stopwatchLogger.stop();
    }

    private Map<String, VolumeSnapshot> createVolumesSnapshot(final ResourceConfig adapterInstResource) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume snapshots");
        Map<String, VolumeSnapshot> volumeSnapshots = new HashMap<>();
        // Return early if the user has disabled collection of volume snapshot resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeVolumeSnapshot(adapterInstResource.getResourceKey())) {
            logger.info("Collection of volume snapshot resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return volumeSnapshots;
        }
        List<VolumeSnapshots> volumeSnapshotsList = rest2xClient.listVolumeSnapshots();
        for (VolumeSnapshots volSnapshot : volumeSnapshotsList) {
            VolumeSnapshot volumeSnapshot = new VolumeSnapshot();
            String volumeSnapshotName = volSnapshot.name;
            // Only the source volume's name is kept; connectVolumeToVolumeSnapshot compares it
            // with volume names.
            if (volSnapshot.source != null) {
                volumeSnapshot.setSource(volSnapshot.source.name);
            }
            volumeSnapshot.setCreated(new Date(volSnapshot.created));
            volumeSnapshot.setSize(volSnapshot.provisioned);
            volumeSnapshot.setSerial(volSnapshot.serial);
            volumeSnapshot.setTimeRemaining(volSnapshot.time_remaining);
            volumeSnapshot.setName(volumeSnapshotName);
            // Keyed by snapshot name; connectVolumeSnapshotToProtectionGroupSnapshot derives a
            // protection group snapshot name from this name.
            volumeSnapshots.put(volumeSnapshotName, volumeSnapshot);
        }
        stopwatchLogger.stop();
        return volumeSnapshots;
    }

    private Map<String, ProtectionGroup> createProtectionGroupMap(final ResourceConfig adapterInstResource) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups");
        Map<String, ProtectionGroup> protectionGroupMap = new HashMap<>();
        // Return early if the user has disabled collection of protection group resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
            logger.info("Collection of protection group resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return protectionGroupMap;
        }
        Map<String, List<Target>> protectionGroupToTargetMap = new HashMap<>();
        Map<String, List<String>> protectionGroupToVolumeMap = new HashMap<>();
        Map<String, List<String>> protectionGroupToHostMap = new HashMap<>();
        Map<String, List<String>> protectionGroupToHostGroupMap = new HashMap<>();
        List<ProtectionGroups> protectionGroupsList = rest2xClient.listProtectionGroups();
        List<ProtectionGroupsWithTargets> protectionGroupsWithTargetsList = rest2xClient.listProtectionGroupsWithTargets();
        List<RelatedResource> protectionGroupsWithVolumesList = rest2xClient.listProtectionGroupsWithVolumes();
        List<RelatedResource> protectionGroupsWithHostsList = rest2xClient.listProtectionGroupsWithHosts();
        // Five listings are read up front: the groups themselves, then group-target, group-volume,
        // group-host and group-host-group pairs.
        List<RelatedResource> protectionGroupsWithHostGroupsList = rest2xClient.listProtectionGroupsWithHostGroups();

        for (ProtectionGroupsWithTargets pGroup : protectionGroupsWithTargetsList) {
            // Each pair becomes a Target from the member name and its allowed flag; pairs with no
            // group are dropped after that.
            Target target = new Target(pGroup.member.name, pGroup.allowed);
            if (pGroup.group != null) {
                if (protectionGroupToTargetMap.containsKey(pGroup.group.name)) {
                    protectionGroupToTargetMap.get(pGroup.group.name).add(target);
                } else {
                    ArrayList<Target> targets = new ArrayList<>();
                    targets.add(target);
                    protectionGroupToTargetMap.put(pGroup.group.name, targets);
                }
            }
        }
        // The three membership listings are grouped by group name the same way as host groups; see
        // setRelatedResources.
        setRelatedResources(protectionGroupsWithVolumesList, protectionGroupToVolumeMap);
        setRelatedResources(protectionGroupsWithHostsList, protectionGroupToHostMap);
        setRelatedResources(protectionGroupsWithHostGroupsList, protectionGroupToHostGroupMap);
        for (ProtectionGroups pGroup : protectionGroupsList) {
            ProtectionGroup protectionGroup = new ProtectionGroup();
            // All four lists start empty and are replaced only when the group has pairs, so
            // getTargets, getVolumes, getHosts and getHGroups are never null on groups built here;
            // the connect steps rely on that.
            protectionGroup.setTargets(new ArrayList<>());
            protectionGroup.setHGroups(new ArrayList<>());
            protectionGroup.setHosts(new ArrayList<>());
            protectionGroup.setVolumes(new ArrayList<>());
            if (protectionGroupToTargetMap.containsKey(pGroup.name)) {
                protectionGroup.setTargets(protectionGroupToTargetMap.get(pGroup.name));
            }
            if (protectionGroupToVolumeMap.containsKey(pGroup.name)) {
                protectionGroup.setVolumes(protectionGroupToVolumeMap.get(pGroup.name));
            }
            if (protectionGroupToHostMap.containsKey(pGroup.name)) {
                protectionGroup.setHosts(protectionGroupToHostMap.get(pGroup.name));
            }
            if (protectionGroupToHostGroupMap.containsKey(pGroup.name)) {
                protectionGroup.setHGroups(protectionGroupToHostGroupMap.get(pGroup.name));
            }
            protectionGroup.setName(pGroup.name);
            // The source name tells which array or pod owns the group;
            // createRemoteProtectionGroupMap, connectProtectionGroupToPod and
            // connectProtectionGroupSnapshotToArray compare against it.
            if (pGroup.source != null) {
                protectionGroup.setSource(pGroup.source.name);
            }
            protectionGroup.setTimeRemaining(pGroup.time_remaining);
            protectionGroupMap.put(pGroup.name, protectionGroup);
        }
        stopwatchLogger.stop();
        return protectionGroupMap;
    }

    /**
     * Groups member names by group name, appending to the caller's map in listing order and
     * dropping pairs with no group; e.g. pairs (pg1,v1), (pg1,v2), (pg2,v1) give {pg1:[v1,v2],
     * pg2:[v1]}. Duplicate pairs are kept, so a member can appear twice in one list.
     */
    private void setRelatedResources(List<RelatedResource> resourceList, Map<String, List<String>> relatedResourcesMap) {
        for (RelatedResource relatedResource : resourceList) {
            if (relatedResource.group != null) {
                if (relatedResourcesMap.containsKey(relatedResource.group.name)) {
                    relatedResourcesMap.get(relatedResource.group.name).add(relatedResource.member.name);
                } else {
                    ArrayList<String> relatedResources = new ArrayList<>();
                    relatedResources.add(relatedResource.member.name);
                    relatedResourcesMap.put(relatedResource.group.name, relatedResources);
                }
            }
        }
    }

    /**
     * Makes one snapshot listing per protection group and wraps each snapshot with its owning
     * group, so later steps reach the group's volumes through the snapshot.
     */
    private Map<String, ProtectionGroupAndSnapshot> createProtectionGroupSnapshotMap(final ResourceConfig adapterInstResource,
            final Map<String, ProtectionGroup> protectionGroupsMap) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection group snapshots");
        Map<String, ProtectionGroupAndSnapshot> protectionGroupSnapshotMap = new HashMap<>();
        // Return early if the user has disabled collection of protection group snapshot resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
            logger.info("Collection of protection group snapshot resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return protectionGroupSnapshotMap;
        }
        for (String protectionGroupName : protectionGroupsMap.keySet()) {
            ProtectionGroup protectionGroup = protectionGroupsMap.get(protectionGroupName);
            List<ProtectionGroupSnapshots> protectionGroupSnapshots = new ArrayList<>();
            // A ClientErrorException for one group is logged and that group contributes no
            // snapshots; the other groups still load.
            try {
                protectionGroupSnapshots = rest2xClient.listProtectionGroupSnapshots(protectionGroupName);
            } catch (ClientErrorException e) {
                logger.error(String.format("Error while fetching protection group snapshots, protection group - %s, error - %s ",
                        protectionGroupName, e.getMessage()));
            }
            for (ProtectionGroupSnapshots pureProtectionGroupSnapshot : protectionGroupSnapshots) {
                ProtectionGroupSnapshot protectionGroupSnapshot = new ProtectionGroupSnapshot();
                protectionGroupSnapshot.setName(pureProtectionGroupSnapshot.name);
                if (pureProtectionGroupSnapshot.created != null) {
                    protectionGroupSnapshot.setCreated(new Date(pureProtectionGroupSnapshot.created));
                }
                if (pureProtectionGroupSnapshot.source != null) {
                    protectionGroupSnapshot.setSource(pureProtectionGroupSnapshot.source.name);
                }
                ProtectionGroupAndSnapshot protectionGroupAndSnapshot = new ProtectionGroupAndSnapshot(protectionGroup, protectionGroupSnapshot);
                // Keyed by snapshot name across all groups; if two groups returned the same
                // snapshot name, the one read later replaces the earlier, and HashMap key order
                // makes which one that is unpredictable.
                protectionGroupSnapshotMap.put(pureProtectionGroupSnapshot.name, protectionGroupAndSnapshot);
            }
        }
        stopwatchLogger.stop();
        return protectionGroupSnapshotMap;
    }

    /**
     * Connect protection group snapshots to their parent protection groups.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectProtectionGroupSnapshotToProtectionGroup(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection group snapshots", "protection groups");
        for (ProtectionGroup protectionGroup : tree.getProtectionGroups().values()) {
            for (ProtectionGroupAndSnapshot protectionGroupSnapshot : tree.getProtectionGroupSnapshots().values()) {
                // Matching is by group name through the wrapper built in
                // createProtectionGroupSnapshotMap; every group is compared with every snapshot.
                if (protectionGroupSnapshot != null && protectionGroupSnapshot.getProtectionGroup().getName().equals(protectionGroup.getName())) {
                    protectionGroup.getChildren().add(protectionGroupSnapshot);
                }
            }
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeToProtectionGroup(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "protection groups");
        for (ProtectionGroup protectionGroup : tree.getProtectionGroups().values()) {
            // For each member name the volume is fetched from the volume map and added, in the
            // group's member order.
            protectionGroup.getVolumes().forEach(pgVolume -> protectionGroup.getChildren().add(tree.getVolumesByName().get(pgVolume)));
        }
        stopwatchLogger.stop();
    }

    private void connectLocalProtectionGroupToRemoteProtectionGroup(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "local protection groups", "remote protection groups");
        for (ProtectionGroup protectionGroup : tree.getProtectionGroups().values()) {
            tree.getRemoteProtectionGroups().values().forEach(flashArrayRemoteProtectionGroup -> {
                // Each local group is compared by name with the group wrapped by every remote
                // group, so a remote group created from a local group ends up as that group's
                // child.
                if (RalraRaAdapterNameUtil.equals(protectionGroup.getName(),
                        flashArrayRemoteProtectionGroup.getProtectionGroup().getName())) {
                    logger.debug(String.format("Adding remote protection group : %s as a child of : %s protection group",
                            flashArrayRemoteProtectionGroup.getProtectionGroup().getName(),
                            protectionGroup.getName()));
                    protectionGroup.getChildren().add(flashArrayRemoteProtectionGroup);
                }
            });
        }
        stopwatchLogger.stop();
    }

    private void connectVolumeSnapshotToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume snapshots", "FlashArray");
        FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
        // Every collected volume snapshot is also a direct array child, alongside its link under
        // its source volume.
        tree.getVolumeSnapshots().values().forEach(flashArrayVolumeSnapshot -> flashArray.getChildren().add(flashArrayVolumeSnapshot));
        stopwatchLogger.stop();
    }

    private void connectVolumeSnapshotToProtectionGroupSnapshot(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume snapshots", "protection group snapshots");
        tree.getVolumeSnapshots().values().forEach(flashArrayVolumeSnapshot -> {
            // RalraRaAdapterNameUtil.getPgSnapshot derives a protection group snapshot name from
            // the volume snapshot name; null means no such name, and a name not in the map is
            // skipped.
            String pgSnapshotName = RalraRaAdapterNameUtil.getPgSnapshot(flashArrayVolumeSnapshot.getName());
            if (pgSnapshotName != null) {
                ProtectionGroupAndSnapshot flashArrayProtectionGroupSnapshot =
                        tree.getProtectionGroupSnapshots().get(pgSnapshotName);
                if (flashArrayProtectionGroupSnapshot != null) {
                    logger.debug(String.format("Adding protection group snapshot %s as parent of volume snapshot %s",
                            flashArrayVolumeSnapshot.getName(),
                            pgSnapshotName));
                    flashArrayProtectionGroupSnapshot.getChildren().add(flashArrayVolumeSnapshot);
                }
            }
        });
        stopwatchLogger.stop();
    }

    private void connectVolumeToProtectionGroupSnapshot(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "protection group snapshots");
        // Each protection group snapshot gets the volumes of its group's member list, looked up by
        // name in the volume map.
        tree.getProtectionGroupSnapshots().values().forEach(flashArrayProtectionGroupSnapshot -> flashArrayProtectionGroupSnapshot.getProtectionGroup()
                .getVolumes()
                .forEach(pgVolume -> flashArrayProtectionGroupSnapshot.getChildren().add(tree.getVolumesByName().get(pgVolume))));
        stopwatchLogger.stop();
    }

    private void connectProtectionGroupSnapshotToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection group snapshots", "FlashArray");
        FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
        tree.getProtectionGroupSnapshots().values().forEach(flashArrayProtectionGroupSnapshot -> {
            // A snapshot goes under the array when its group's name contains "::" or the group's
            // source equals this array's name; other snapshots are reached only through their
            // group.
            if (RalraRaAdapterNameUtil.contains(flashArrayProtectionGroupSnapshot.getProtectionGroup().getName(), "::") ||
                    RalraRaAdapterNameUtil.equals(flashArrayProtectionGroupSnapshot.getProtectionGroup().getSource(), flashArray.getArrayName())) {
                flashArray.getChildren().add(flashArrayProtectionGroupSnapshot);
            }
        });
        stopwatchLogger.stop();
    }

    private void connectProtectionGroupToPod(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "pods");
        tree.getPods().values().forEach(pod -> tree.getProtectionGroups().values().forEach(flashArrayProtectionGroup -> {
            // Every pod is compared with every protection group; a group whose source equals the
            // pod name becomes that pod's child.
            if (RalraRaAdapterNameUtil.equals(flashArrayProtectionGroup.getSource(), pod.getName())) {
                pod.getChildren().add(flashArrayProtectionGroup);
            }
        }));
        stopwatchLogger.stop();
    }

    private void connectProtectionGroupToTargetArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "target FlashArrays");
        tree.getProtectionGroups().values().forEach(flashArrayProtectionGroup -> flashArrayProtectionGroup.getTargets().forEach(pureArrayTarget -> {
            // Targets are matched by name against the target array map; a target with no entry, as
            // when that map is empty, adds nothing.
            ArrayConnectionCommon flashArrayTargetArray = tree.getTargetArrays().get(pureArrayTarget.getName());
            if (flashArrayTargetArray != null) {
                flashArrayProtectionGroup.getChildren().add(flashArrayTargetArray);
            }
        }));
        stopwatchLogger.stop();
    }

    /**
     * Connecting PE to array.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectProtocolEndpointToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protocol endpoints", "FlashArray");
        FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
        // Only connect the protocol endpoints when the array is present
        if (flashArray != null) {
            flashArray.getChildren().addAll(tree.getProtocolEndpoints().values());
        }
        stopwatchLogger.stop();
    }

    /**
     * Assigns vVol volumes to protocol endpoints by LUN: the endpoint's hex LUN must be a strict
     * suffix of the volume's hex LUN.
     */
    private void connectVirtualVolumesToProtocolEndpoint(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "virtual volumes", "protocol endpoints");
        // Every LUN mapping on the array is fetched once here and reused for each protocol
        // endpoint. The per-endpoint values below are reset by hand instead of being declared
        // inside the loop.
        List<Connection> connections = rest2xClient.listConnections(null, null);
        long peLun = -1L;
        String peLunHex = "";
        for (ProtocolEndpoint pe : tree.getProtocolEndpoints().values()) {
            for (Connection conn : connections) {
                // Only the first matching connection counts. If the endpoint has no LUN, peLunHex
                // stays "" and the endpoint is skipped below.
                if (conn.lun != null && conn.volume != null && pe.getName().equals(conn.volume.name)) {
                    // The endpoint's LUN comes from the first connection whose volume name equals
                    // the endpoint name.
                    peLun = conn.lun;
                    peLunHex = Long.toHexString(peLun);
                    break;
                }
            }
            if (peLunHex.isEmpty()) {
                continue;
            }
            // vVolLun and vVolLunHex are declared for each volume, so a volume with no connection,
            // or with a LUN of 100 or less, is never tested against another volume's hex LUN.
            for (Volume volume : tree.getVolumesByName().values()) {
                // For each volume the whole connection list is scanned again, so the cost grows
                // with endpoints times volumes times connections.
                long vVolLun = 0L;
                String vVolLunHex = "";
                for (Connection connection : connections) {
                    if (connection.lun != null && connection.volume != null && volume.getName().equals(connection.volume.name)) {
                        vVolLun = connection.lun;
                        break;
                    }
                }
                // LUNs of 100 or less are never turned into hex, so such volumes cannot match any
                // endpoint.
                if (vVolLun > 100) {
                    vVolLunHex = Long.toHexString(vVolLun);
                }
                // A virtual volume's LUN ends with the hex LUN of its protocol endpoint
                if (vVolLunHex.endsWith(peLunHex) && vVolLunHex.length() > peLunHex.length()) {
                    // Example: an endpoint with LUN 254 has hex fe; a volume with LUN 4350, hex
                    // 10fe, ends with fe and is longer, so it becomes the endpoint's child, while
                    // a volume whose hex is just fe is not longer and is skipped.
                    pe.getChildren().add(volume);
                }
            }
            peLunHex = "";
            peLun = -1L;
        }
        stopwatchLogger.stop();
    }

    private void connectProtocolEndpointsToVm(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protocol endpoints", "virtual machines");
        // A fresh full connection listing is fetched here, separate from the one in
        // connectVirtualVolumesToProtocolEndpoint.
        List<Connection> connections = rest2xClient.listConnections(null, null);
        vmLoop:
        for (VM vm : tree.getPureVMs().values()) {
            for (ProtocolEndpoint pe : tree.getProtocolEndpoints().values()) {
                for (Connection conn : connections) {
                    if (conn.volume != null && conn.volume.name.equals(pe.getName())) {
                        if (vm.getHostName() == null || conn.host == null || conn.host.name == null) {
                            logger.info("Either virtual machine name or protocol endpoint name is null,"
                                    + " skipping virtual machine: " + vm.getVmName());
                            // A matching connection with no host data, or a VM without a host
                            // name, abandons the VM entirely through the labelled continue, so
                            // endpoints not yet tested for that VM are never linked to it.
                            continue vmLoop;
                        }
                        // The break leaves only the connection loop, so a VM gets each endpoint at
                        // most once but may get several endpoints; a VM whose host name value
                        // contains h1 is linked to an endpoint connected to host h1.
                        if (vm.getHostName().contains(conn.host.name)) {
                            vm.getChildren().add(pe);
                            break;
                        }
                    }
                }
            }
        }
        stopwatchLogger.stop();
    }

    private Map<String, Port> createEthPorts(final ResourceConfig adapterInstResource) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "ethernet ports");
        Map<String, Port> ethInterfaceMap = new HashMap<>();
        // Return early if the user has disabled collection of ethernet port resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeETHInterface(adapterInstResource.getResourceKey())) {
            logger.info("Collection of ethernet port resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return ethInterfaceMap;
        }
        List<Port> ethPorts = rest2xClient.listPorts();
        for (Port ethPort : ethPorts) {
            // A port counts as Ethernet when both name and IQN are present; setType marks it ETH
            // on the returned port object.
            boolean isEthPort = ethPort.getName() != null && ethPort.getIqn() != null;
            if (isEthPort) {
                ethPort.setType(Port.Type.ETH);
                // The key is the name plus the IQN, as the port's serial; ports may share an IQN.
                ethInterfaceMap.put(ethPort.getName() + ethPort.getIqn(), ethPort);
            }
        }
        stopwatchLogger.stop();
        return ethInterfaceMap;
    }

    /**
     *  Remote protection groups: The protection group owned by source FlashArray and visible in the target FlashArray.
     *  Filter protection group from protectionGroupsMap which doesn't belong to flashArrayAttributes to create
     *  remoteProtectionGroup.
     */
    private Map<String, RemoteProtectionGroup> createRemoteProtectionGroupMap(final ResourceConfig adapterInstResource,
            final Map<String, ProtectionGroup> protectionGroupsMap, final FlashArrayAttributes flashArrayAttributes) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "remote protection groups");
        Map<String, RemoteProtectionGroup> remoteProtectionGroupMap = new HashMap<>();
        // Return early if the user has disabled collection of remote protection group resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
            logger.info("Collection of remote protection group resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return remoteProtectionGroupMap;
        }
        // Example: on array arrA, group pgX with source arrB becomes remote, a group with source
        // arrA stays local, and any group whose name contains "::" is never remote.
        String flashArrayName = flashArrayAttributes.getArrayName();
        for (String protectionGroupName : protectionGroupsMap.keySet()) {
            ProtectionGroup protectionGroup = protectionGroupsMap.get(protectionGroupName);
            // Protection groups which don't belong to running flashArrayArrayName
            // && protection group name doesn't contain "::"
            if (!RalraRaAdapterNameUtil.equals(protectionGroup.getSource(), flashArrayName) && !protectionGroupName.contains("::")) {
                // One transfer listing per remote group; each entry becomes a
                // SnapshotReplicationStatus, with each optional time converted by Date(long) only
                // when present.
                List<ProtectionGroupSnapshotTransfer> replicationStatuses =
                        rest2xClient.listProtectionGroupSnapshotTransfer(protectionGroupName);
                List<SnapshotReplicationStatus> snapshotReplicationStatuses = new ArrayList<>();
                for (ProtectionGroupSnapshotTransfer pureStatus : replicationStatuses) {
                    SnapshotReplicationStatus status = new SnapshotReplicationStatus();
                    if (pureStatus.completed != null) {
                        status.setCompleted(new Date(pureStatus.completed));
                    }
                    if (pureStatus.started != null) {
                        status.setStarted(new Date(pureStatus.started));
                    }
                    if (pureStatus.created != null) {
                        status.setCreated(new Date(pureStatus.created));
                    }
                    status.setDataTransferred(pureStatus.data_transferred);
                    status.setProgress(pureStatus.progress);
                    status.setLogicalDataTransferred(pureStatus.physical_bytes_written);
                    if (pureStatus.source != null) {
                        status.setSource(pureStatus.source.name);
                    }
                    status.setName(pureStatus.name);
                    snapshotReplicationStatuses.add(status);
                }

                RemoteProtectionGroup remoteProtectionGroup = new RemoteProtectionGroup();
                // The remote group wraps the local ProtectionGroup object and is given that
                // group's own volume, host and host group lists, which is what
                // connectLocalProtectionGroupToRemoteProtectionGroup matches on by name.
                remoteProtectionGroup.setProtectionGroup(protectionGroup);
                remoteProtectionGroup.setReplicationStatus(snapshotReplicationStatuses);
                remoteProtectionGroup.setVolumes(protectionGroup.getVolumes());
                remoteProtectionGroup.setHosts(protectionGroup.getHosts());
                remoteProtectionGroup.setHostGroups(protectionGroup.getHGroups());
                remoteProtectionGroup.setTag(RELATED_TO_VSPHERE_TAG, true);
                // Keyed by the wrapped group's name, the same key it has in the protection group
                // map.
                remoteProtectionGroupMap.put(protectionGroup.getName(), remoteProtectionGroup);
            }
        }
        stopwatchLogger.stop();
        return remoteProtectionGroupMap;
    }

    private Map<String, ProtocolEndpoint> createProtocolEndpoints() {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protocol endpoints");
        // Return early if the user has disabled collection of protocol endpoint resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludeProtocolEndpoint(adapterInstResource.getResourceKey())) {
            return new HashMap<>();
        }
        // Endpoints come from the volume listing called with true; each listed volume becomes one
        // endpoint keyed by its name.
        List<Volumes> volumes = rest2xClient.listVolumes(true);
        Map<String, ProtocolEndpoint> protocolEndpointMap = new HashMap<>();
        for (Volumes pureVolume : volumes) {
            ProtocolEndpoint protocolEndpoint = new ProtocolEndpoint();
            protocolEndpoint.setName(pureVolume.name);
            protocolEndpoint.setSerial(pureVolume.serial);
            // Size is stored as the string form of provisioned; e.g. 1048576 becomes "1048576".
            if (pureVolume.provisioned != null) {
                protocolEndpoint.setSize(pureVolume.provisioned.toString());
            }
            if (pureVolume.created != null) {
                // created is converted from milliseconds to whole seconds in string form; e.g.
                // 1234567890 becomes "1234567", dropping the remainder.
                protocolEndpoint.setCreated(Long.toString(pureVolume.created / 1000L));
            }
            if (pureVolume.source != null) {
                protocolEndpoint.setSource(pureVolume.source.name);
            }
            protocolEndpoint.setTag(RELATED_TO_VSPHERE_TAG, true);
            protocolEndpointMap.put(pureVolume.name, protocolEndpoint);
        }
        stopwatchLogger.stop();
        return protocolEndpointMap;
    }

    private Map<String, OffloadTarget> createOffloadTargets() {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "offload targets");
        Map<String, OffloadTarget> offloadTargetsMap = new HashMap<>();
        // Offloads are listed with a null argument and have no include flag; each is keyed by its
        // name.
        List<Offload> offloadTargets = rest2xClient.listOffloads(null);
        for (Offload offload : offloadTargets) {
            OffloadTarget offloadTarget = new OffloadTarget();
            offloadTarget.setProtocol(offload.protocol);
            offloadTarget.setName(offload.name);
            offloadTarget.setStatus(offload.status);
            offloadTarget.setTag(RELATED_TO_VSPHERE_TAG, true);
            offloadTargetsMap.put(offloadTarget.getName(), offloadTarget);
        }
        stopwatchLogger.stop();
        return offloadTargetsMap;
    }

    /**
     * offload target connect to flash array.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectOffloadTargetToFlashArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "offload targets", "FlashArray");
        FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
        // Offload targets are added only when the array attributes exist; the same targets also go
        // under the Protection folder later.
        if (flashArray != null) {
            flashArray.getChildren().addAll(tree.getOffloadTargets().values());
        }
        stopwatchLogger.stop();
    }

    private Map<String, VM> createFlashArrayVM() {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "virtual machines");
        Map<String, VM> vmMap = new HashMap<>();
        // Return early if the test only collection flag is set
        if (VSphereDataImporter.isTestOnlyInstance(adapterInstResource)) {
            logger.warn("TEST ONLY: vVol virtual machines resources collection has been disabled. Skipping collection. "
                            + "This should never happen in a production environment.");
            return vmMap;
        }
        // Return early if the user has disabled collection of Pure Storage vVol virtual machine resources
        if (!FlashArrayInstanceResourceKeyBuilder.getIncludePureVvolVm(adapterInstResource.getResourceKey())) {
            logger.info("Collection of Pure Storage vVol virtual machines resources has been disabled. Skipping collection.");
            stopwatchLogger.stop();
            return vmMap;
        }
        // Imports VMs using the volume map cached by createVolumes in this build; the result
        // replaces the empty map.
        vmMap = VSphereDataImporter.importVVolVM(logger, volumes);
        // Tag vVol VM's as "related to vSphere"
        vmMap.values().forEach(vm -> vm.setTag(RELATED_TO_VSPHERE_TAG, true));
        stopwatchLogger.stop();
        return vmMap;
    }

    private void connectVMToArray(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "virtual machines", "FlashArray");
        // All VMs are added to the array in one addAll; nothing is added when VM collection was
        // skipped.
        tree.getFlashArrayAttributes().getChildren().addAll(tree.getPureVMs().values());
        stopwatchLogger.stop();
    }

    /**
     * Methods to find connection between volume group and flasharray vm.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectVVolGrpToFlasharrayVM(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups", "virtual machines");
        for (VM arrayVM : tree.getPureVMs().values()) {
            for (VolumeGroup volumeGroup : tree.getVolumeGroups().values()) {
                String vmName = arrayVM.getVmName();
                String regex = "[^0-9a-zA-Z]";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(vmName);
                // Every non-alphanumeric character in the VM name becomes a hyphen, e.g. "web
                // vm_1" becomes "web-vm-1", and a volume group whose name contains that text
                // becomes the VM's child.
                vmName = matcher.replaceAll("-");
                if (volumeGroup.getName().contains(vmName)) {
                    arrayVM.getChildren().add(volumeGroup);
                    // The break stops at the first matching group, so a VM gets at most one volume
                    // group, chosen by HashMap iteration order when several names match.
                    break;
                }
            }
        }
        stopwatchLogger.stop();
    }

    /**
     * Connects volumes to hosts, host groups, and protection groups.
     *
     * @param tree Rest2FlashArray tree representation
     */
    private void connectVVolChildrenToVVol(FlashArrayTree tree) {
        StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "hosts, host groups, and protection groups", "virtual volumes");
        // Connections are fetched only when first needed, and at most once
        Memoizer<List<Connection>> connectionMemoizer = new Memoizer<>(() -> rest2xClient.listConnections(null, null));
        for (VM vm : tree.getPureVMs().values()) {
            for (PureObject object : vm.getChildren()) {
                // Only volume group children of a VM are walked; their children are the member
                // volumes linked by connectVolumeGroupToVolume.
                if (object instanceof VolumeGroup) {
                    for (PureObject volume : object.getChildren()) {
                        // The cast expects every child of the volume group to be a Volume.
                        Volume vol = (Volume) volume;
                        List<Connection> volConnection = connectionMemoizer.get();
                        for (Connection conn : volConnection) {
                            if (conn.volume != null && conn.volume.name.equals(vol.getName())) {
                                if (conn.host != null && conn.host.name != null && !conn.host.name.isEmpty()) {
                                    // For each connection to this volume, the named host and host
                                    // group are looked up by name and become the volume's
                                    // children; null or empty names are skipped.
                                    vol.getChildren().add(tree.getHosts().get(conn.host.name));
                                    logger.debug("Adding host " + conn.host.name + " as child of virtual volume " + vol.getName());
                                }
                                if (conn.host_group != null && conn.host_group.name != null && !conn.host_group.name.isEmpty()) {
                                    vol.getChildren().add(tree.getHostGroups().get(conn.host_group.name));
                                    logger.debug("Adding host group " + conn.host_group.name + " as child of virtual volume " + vol.getName());
                                }
                            }
                        }
                        for (ProtectionGroup pg : tree.getProtectionGroups().values()) {
                            // Protection groups that already list the volume as a child, from
                            // connectProtectionGroupToVolume, also become the volume's children,
                            // so group and volume each list the other.
                            if (pg.getChildren().contains(vol)) {
                                vol.getChildren().add(pg);
                                logger.debug("Adding protection group " + pg.getName() + " as child of virtual volume " + vol.getName());
                            }
                        }
                    }
                }
            }
        }
        stopwatchLogger.stop();
    }
}
