/*
 * Builds an in-memory tree of one storage array's objects for a single collection pass. create()
 * fetches each kind of object over the two REST clients into maps keyed by name, stores those maps
 * in a FlashArrayTree, and then runs a fixed series of connect steps. Each connect step adds child
 * objects to parents by matching names, LUNs, WWNs or IQNs. Several connect steps test children
 * that earlier steps added, so the call order in create() matters. The volumes field carries the
 * volume map from createVolumes to createFlashArrayVM, which must therefore run later. File system
 * objects are added only when the second client reports API major version 2 with minor version 7
 * or more.
 */
package com.ralrara.vrops.adapter.external;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.ralrara.rest.PureApiVersion;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.array.PureArrayAttributes;
import com.ralrara.rest.array.PureArrayConnectionCommon;
import com.ralrara.rest.exceptions.ClientErrorException;
import com.ralrara.rest.exceptions.PureException;
import com.ralrara.rest.host.PureHost;
import com.ralrara.rest.host.PureHostConnection;
import com.ralrara.rest.hostgroup.PureHostGroup;
import com.ralrara.rest.hostgroup.PureHostGroupConnection;
import com.ralrara.rest.message.PureMessage;
import com.ralrara.rest.pod.PurePod;
import com.ralrara.rest.pod.PurePodArray;
import com.ralrara.rest.port.PureArrayPort;
import com.ralrara.rest.protectiongroup.PureArrayTarget;
import com.ralrara.rest.protectiongroup.PureProtectionGroup;
import com.ralrara.rest.protectiongroup.PureProtectionGroupSnapshot;
import com.ralrara.rest.protectiongroup.PureSnapshotReplicationStatus;
import com.ralrara.rest.protectiongroup.PureVolumeSnapshot;
import com.ralrara.rest.volume.PureVolume;
import com.ralrara.rest.volume.PureVolumeConnection;
import com.ralrara.rest.volumegroup.PureVolumeGroup;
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
import com.ralrara.vrops.adapter.model.rest2x.Directory;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryExport;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryQuota;
import com.ralrara.vrops.adapter.model.rest2x.DirectorySnapshot;
import com.ralrara.vrops.adapter.model.rest2x.FileSystem;
import com.ralrara.vrops.adapter.util.RalraRaAdapterNameUtil;
import com.ralrara.vrops.adapter.util.StopwatchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Creates a FlashArray tree of related objects
 * by reading data over REST.
 *
 */
public class RESTFlashArrayTreeFactory implements FlashArrayTreeFactory {

  /**
   * Version 1 REST client. It serves array attributes, hosts, host groups, volumes, ports, pods,
   * protection groups, offload targets, connections and messages.
   */
  private final PureRestClient restClient;
  /**
   * Second REST client. Its API version decides whether file system objects are collected, and it
   * lists file systems, directories, exports, directory snapshots and quotas.
   */
  private final Rest2xClient rest2xClient;
  private final Logger logger;
  /**
   * Picks a parser for each recent array message, so that the message can associate itself with
   * objects in the filled tree.
   */
  private final PureMessageParserFactory pureMessageParserFactory;
  /**
   * Tag key set to true on the folders, remote protection groups, protocol endpoints, offload
   * targets and VMs built here. It is public so other classes can read the same key.
   */
  public static final String RELATED_TO_VSPHERE_TAG = "vSphere.related";
  /**
   * Set to true on a host only when connectVolumeToHost attaches at least one volume to it, so the
   * tag marks hosts with mapped volumes.
   */
  private static final String RELATED_TO_PURITY_HOST = "purityHost.related";
  /**
   * Adapter instance configuration. FlashArrayInstanceResourceKeyBuilder reads its resource key to
   * decide whether each optional kind of object is collected. It is also passed to the message
   * parser factory and the VM importer checks.
   */
  private ResourceConfig adapterInstResource;

  /**
   * Volume map from the latest createVolumes call, kept so that createFlashArrayVM can hand it to
   * the VM importer. It is null until createVolumes first runs, and each create() call replaces
   * it.
   */
  private Map<String,Volume> volumes;


  /**
   * The two clients and the logger are checked for null at once. The resource config is not
   * checked here; it is dereferenced later, whenever a create step reads its resource key.
   */
  public RESTFlashArrayTreeFactory(PureRestClient pureRestClient, Rest2xClient rest2xClient,
        Logger logger, ResourceConfig adapterInstResource) {
    this.restClient = Preconditions.checkNotNull(pureRestClient);
    this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    this.logger = Preconditions.checkNotNull(logger);
    this.pureMessageParserFactory = new PureMessageParserFactory(logger, adapterInstResource);
    this.adapterInstResource = adapterInstResource;
  }

  /**
   * Each call issues fresh REST requests and returns a new tree with new maps and folders. The one
   * piece of state kept between steps is the volumes field, which this call overwrites and then
   * reads again.
   */
  @Override
  public FlashArrayTree create() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "FlashArrayTree");
    FlashArrayTree flashArrayTree = new FlashArrayTree();

    // The map-building steps only fetch and convert data, and none of them reads another map in
    // the tree.
    flashArrayTree.setFlashArrayAttributes(createFlashArray());
    flashArrayTree.setHostGroups(createHostGroupMap());
    flashArrayTree.setHosts(createHostMap());
    // Must stay ahead of createFlashArrayVM, which reads the volumes field that this call fills.
    flashArrayTree.setVolumesByName(createVolumes());
    flashArrayTree.setVolumeGroups(createVolumeGroupMap());
    flashArrayTree.setVolumeSnapshots(createVolumesSnapshot(adapterInstResource));
    // Protection groups are listed from the array separately here, for snapshots and for remote
    // groups. The three maps therefore hold distinct ProtectionGroup objects even for the same
    // group name.
    flashArrayTree.setProtectionGroups(createProtectionGroupMap(adapterInstResource));
    flashArrayTree.setEthPorts(createEthPorts(adapterInstResource));
    flashArrayTree.setProtectionGroupSnapshots(createProtectionGroupSnapshotMap(adapterInstResource));
    flashArrayTree.setFcPorts(createFCPorts(adapterInstResource));
    flashArrayTree.setPods(createPods());
    flashArrayTree.setRemoteProtectionGroups(createRemoteProtectionGroupMap(adapterInstResource));
    flashArrayTree.setTargetArrays(createTargetArrays(adapterInstResource));
    flashArrayTree.setProtocolEndpoints(createProtocolEndpoints());
    flashArrayTree.setOffloadTargets(createOffloadTargets());
    flashArrayTree.setPureVMs(createFlashArrayVM());
    flashArrayTree.setHostsFolder(createHostsFolder());
    flashArrayTree.setVolumeFolder(createVolumeFolder());
    flashArrayTree.setPodsFolder(createPodsFolder());
    flashArrayTree.setProtectionFolder(createProtectionFolder());
    flashArrayTree.setVvolVmFolder(createVvolVmFolder());

    // Messages are associated only after every map is in the tree, so a parser can find its
    // objects. They run before any connect step, so no child links exist yet when a message is
    // associated.
    List<PureMessage> openMessages = restClient.messages().listRecent();
    for (PureMessage message : openMessages) {
      pureMessageParserFactory.create(message).associate(message, flashArrayTree);
    }

    // Each connect step mutates the children of objects already in the maps. Later steps depend on
    // earlier ones: connectVolumeGroupToVolume fills the volume groups that
    // connectVVolChildrenToVVol walks, and the protection group to volume steps add the children
    // that connectVVolChildrenToVVol tests with contains.
    connectVolumeToHost(flashArrayTree);
    connectVolumeToHostGroup(flashArrayTree);
    connectHostToHostGroup(flashArrayTree);
    connectHostToArray(flashArrayTree);
    connectHostGroupToArray(flashArrayTree);
    connectVolumeGroupToVolume(flashArrayTree);
    connectVolumeToVolumeSnapshot(flashArrayTree);
    connectProtectionGroupToArray(flashArrayTree);
    // The volumes added here, and again by connectVolumeToProtectionGroup, are what
    // connectVVolChildrenToVVol later checks to hang protection groups under virtual volumes.
    connectProtectionGroupToVolume(flashArrayTree);
    connectProtectionGroupToHost(flashArrayTree);
    connectProtectionGroupToHostGroups(flashArrayTree);
    connectProtectionGroupSnapshotToProtectionGroup(flashArrayTree);
    connectHostToEthPort(flashArrayTree);
    connectETHPortsToArray(flashArrayTree);
    connectFCPortsToArray(flashArrayTree);
    connectFCPortsToHost(flashArrayTree);
    connectPodsToArray(flashArrayTree);
    connectVolumeToPods(flashArrayTree);
    connectRemoteProtectionGroupToArray(flashArrayTree);
    connectVolumeToProtectionGroup(flashArrayTree);
    connectVolumeSnapshotToArray(flashArrayTree);
    connectVolumeSnapshotToProtectionGroupSnapshot(flashArrayTree);
    connectProtectionGroupToPod(flashArrayTree);
    connectLocalProtectionGroupToRemoteProtectionGroup(flashArrayTree);
    connectProtectionGroupToTargetArray(flashArrayTree);
    connectVolumeToProtectionGroupSnapshot(flashArrayTree);
    connectProtectionGroupSnapshotToArray(flashArrayTree);
    connectProtocolEndpointToArray(flashArrayTree);
    connectOffloadTargetToFlashArray(flashArrayTree);
    connectVMToArray(flashArrayTree);
    // This must run before connectVolumeToArray and connectVolumesToVolumeFolder. Both skip
    // volumes that already sit under a protocol endpoint.
    connectVirtualVolumesToProtocolEndpoint(flashArrayTree);
    // Runs after the VM map exists. It makes its own connections request rather than sharing the
    // one used for LUN matching just above.
    connectProtocolEndpointsToVm(flashArrayTree);
    // Must come before connectVolumeGroupToArray and connectNonVvolVolumeGroupToVolumeFolder,
    // which leave out any volume group already under a VM. It must also come before
    // connectVVolChildrenToVVol, which only visits volume groups found under VMs.
    connectVVolGrpToFlasharrayVM(flashArrayTree);
    connectVolumeToArray(flashArrayTree);
    connectVolumeGroupToArray(flashArrayTree);
    // Needs the host, host group, volume group and protection group links made above, because it
    // copies them onto each virtual volume.
    connectVVolChildrenToVVol(flashArrayTree);
    // Folder steps come last. Each folder is linked to the array and then filled, so most objects
    // sit both directly under the array and inside a folder.
    connectHostsFolderToFlashArray(flashArrayTree);
    connectHostsAndHostGroupsToHostsFolder(flashArrayTree);
    connectProtectionFolderToFlashArray(flashArrayTree);
    connectProtectionGroupToProtectionFolder(flashArrayTree);
    connectOffloadTargetToProtectionFolder(flashArrayTree);
    connectRemoteProtectionGroupsToProtectionFolder(flashArrayTree);
    connectVolumeFolderToArray(flashArrayTree);
    connectVolumesToVolumeFolder(flashArrayTree);
    connectProtocolEndPointToVolumeFolder(flashArrayTree);
    connectNonVvolVolumeGroupToVolumeFolder(flashArrayTree);
    connectPodsFolderToArray(flashArrayTree);
    connectPodsToPodsFolder(flashArrayTree);
    connectVvolVmFolderToArray(flashArrayTree);
    connectVMsToVvolVmFolder(flashArrayTree);

    // Worked cases for the check below: API 2.7 or 2.12 enables file system collection; 2.6 does
    // not, and 3.0 does not either, because the major version must equal 2.
    int major = rest2xClient.getApiVersionMajor();
    int minor = rest2xClient.getApiVersionMinor();
    boolean fsIntegrationSupported = major == 2 && minor >= 7;
    logger.info(String.format("Major is: %d, minor is %d, good enough for FS integration: %s",
            major, minor, fsIntegrationSupported ? "YES" : "NO"));
    if (fsIntegrationSupported) {
      logger.info("In FS integration");
      // These maps must be in the tree before the connect steps below, which read file systems and
      // directories back from it by name.
      flashArrayTree.setFileSystems(createFileSystemsMap());
      flashArrayTree.setDirectories(createDirectoriesMap());
      flashArrayTree.setDirectoryExports(createDirectoryExportsMap());
      flashArrayTree.setDirectorySnapshots(createDirectorySnapshotsMap());
      flashArrayTree.setDirectoryQuotas(createDirectoryQuotasMap());
      flashArrayTree.setFileSystemsFolder(createFileSystemsFolder());

      // The folder is created just above, so it is only linked to the array once file system
      // collection is enabled.
      connectFileSystemsFolderToFlashArray(flashArrayTree);
      connectFileSystemsToFileSystemsFolder(flashArrayTree);
      connectDirectoriesToFileSystems(flashArrayTree);
      connectDirectoryExportsToDirectories(flashArrayTree);
      connectDirectorySnapshotsToDirectories(flashArrayTree);
      connectDirectoryQuotasToDirectories(flashArrayTree);
    }

    stopwatchLogger.stop();
    return flashArrayTree;
  }

  /**
   * Folder objects carry no REST data. Each is built with its display name and the shared tag, and
   * gets children only from the connect steps in create().
   */
  private HostsFolder createHostsFolder() {
    logger.debug("Creating \"Host\" folder object.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    HostsFolder hostsFolder = new HostsFolder("Hosts");
    hostsFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
    stopwatch.stop();
    logger.debug("Done creating the \"Host\" folder object in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    return hostsFolder;
  }

  /**
   * Adds the folder to the array's child collection in place, as every connect step does with its
   * parent.
   */
  private void connectHostsFolderToFlashArray(FlashArrayTree tree) {
    logger.debug("Connecting \"Hosts\" folder to FlashArray.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    array.getChildren().add(tree.getHostsFolder());
    stopwatch.stop();
    logger.debug("Done connecting \"Hosts\" folder to FlashArray in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Hosts with no host group name, and every host group, become children of the Hosts folder.
   * Grouped hosts are reached through their group.
   */
  private void connectHostsAndHostGroupsToHostsFolder(FlashArrayTree tree) {
    logger.debug("Connecting standalone hosts and host groups to \"Hosts\" folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (Host flashArrayHost: tree.getHosts().values()) {
      // Only add object to folder if it doesn't have a parent
      // Concrete hosts with host groups as parents will be accessed over host group hierarchy
      if (flashArrayHost != null && flashArrayHost.getHGroup() == null) {
        tree.getHostsFolder().getChildren().add(flashArrayHost);
      }
    }
    // A host whose group name is set was left out above even if that name matches no group in the
    // tree, so such a host appears only under the array itself.
    for (HostGroup flashArrayHostGroup: tree.getHostGroups().values()) {
      if (flashArrayHostGroup != null) {
        tree.getHostsFolder().getChildren().add(flashArrayHostGroup);
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting hosts and host groups to \"Hosts\" folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Called only inside the file system branch of create(), after the folder has been created.
   */
  private void connectFileSystemsFolderToFlashArray(FlashArrayTree tree) {
    logger.debug("Connecting \"FileSystems\" folder to FlashArray.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    array.getChildren().add(tree.getFileSystemsFolder());
    stopwatch.stop();
    logger.debug("Done connecting \"FileSystems\" folder to FlashArray in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Null entries in the file system map are skipped; every other file system becomes a direct
   * child of the folder.
   */
  private void connectFileSystemsToFileSystemsFolder(FlashArrayTree tree) {
    logger.debug("Connecting standalone file systems to \"FileSystems\" folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (FileSystem fileSystem: tree.getFileSystems().values()) {
      if (fileSystem != null) {
        tree.getFileSystemsFolder().getChildren().add(fileSystem);
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting file systems to \"FileSystems\" folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Puts each directory under the file system whose map key equals the directory's
   * file_system.name. The keys come from FileSystem::getName in createFileSystemsMap. A directory
   * with no file system reference, or whose name matches no key, stays unattached.
   */
  private void connectDirectoriesToFileSystems(FlashArrayTree tree) {
    logger.debug("Connecting standalone directories to file systems folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    // Get FS map to speed up lookups
    Map<String, FileSystem> fileSystemMap = tree.getFileSystems().entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    for (Directory directory: tree.getDirectories().values()) {
      if (directory != null && directory.file_system != null && directory.file_system.name != null) {
        FileSystem fileSystem = fileSystemMap.get(directory.file_system.name);
        if (fileSystem != null) {
          fileSystem.getChildren().add(directory);
          logger.debug(String.format("Connected directory, %s, to FS, %s.", directory.directory_name, fileSystem.name));
        }
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting directories to file systems in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Puts each export under the directory named by its directory.name. Lookup keys come from
   * Directory::getName, and exports with a missing reference or an unknown directory name are left
   * out.
   */
  private void connectDirectoryExportsToDirectories(FlashArrayTree tree) {
    logger.debug("Connecting standalone directory exports to directories.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    // Get directory map to speed up lookups
    Map<String, Directory> directoryMap = tree.getDirectories().entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    for (DirectoryExport directoryExport: tree.getDirectoryExports().values()) {
      if (directoryExport != null && directoryExport.directory != null && directoryExport.directory.name != null) {
        Directory directory = directoryMap.get(directoryExport.directory.name);
        if (directory != null) {
          directory.getChildren().add(directoryExport);
          logger.debug(String.format("Connected directory export, %s, to directory, %s.", directoryExport.export_name, directory.directory_name));
        }
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting directory exports to directories in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Puts each directory snapshot under the directory named in its source.name, using the same
   * name-keyed lookup as the export step.
   */
  private void connectDirectorySnapshotsToDirectories(FlashArrayTree tree) {
    logger.debug("Connecting standalone directory exports to directories.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    // Get directory map to speed up lookups
    Map<String, Directory> directoryMap = tree.getDirectories().entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    for (DirectorySnapshot directorySnapshot: tree.getDirectorySnapshots().values()) {
      if (directorySnapshot != null && directorySnapshot.source != null && directorySnapshot.source.name != null) {
        Directory directory = directoryMap.get(directorySnapshot.source.name);
        if (directory != null) {
          directory.getChildren().add(directorySnapshot);
          logger.debug(String.format("Connected directory export, %s, to directory, %s.", directorySnapshot.name, directory.directory_name));
        }
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting directory exports to directories in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Puts each quota under the directory named in its directory.name. Quotas whose directory is
   * absent from the map are not attached anywhere.
   */
  private void connectDirectoryQuotasToDirectories(FlashArrayTree tree) {
    logger.debug("Connecting standalone directory quotas to \"FileSystems\" folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    // Get directory map to speed up lookups
    Map<String, Directory> directoryMap = tree.getDirectories().entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    for (DirectoryQuota directoryQuota: tree.getDirectoryQuotas().values()) {
      if (directoryQuota != null && directoryQuota.directory != null && directoryQuota.directory.name != null) {
        Directory directory = directoryMap.get(directoryQuota.directory.name);
        if (directory != null) {
          directory.getChildren().add(directoryQuota);
          logger.debug(String.format("Connected directory quota, %s, to directory, %s.", directoryQuota.rule_name, directory.directory_name));
        }
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting directory quotas to directory quotas folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Built with no children. The three protection connect steps that run after
   * connectProtectionFolderToFlashArray fill it.
   */
  private ProtectionFolder createProtectionFolder() {
    logger.debug("Creating \"Protection\" folder object.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    ProtectionFolder protectionFolder = new ProtectionFolder("Protection");
    protectionFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
    stopwatch.stop();
    logger.debug("Done creating the \"Protection\" folder object in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    return protectionFolder;
  }

  /**
   * Links the Protection folder under the array so that its groups and targets are reachable from
   * the array root.
   */
  private void connectProtectionFolderToFlashArray(FlashArrayTree tree) {
    logger.debug("Connecting \"Protection\" folder to FlashArray.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    array.getChildren().add(tree.getProtectionFolder());
    stopwatch.stop();
    logger.debug("Done connecting \"Protection\" folder to FlashArray in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Every local protection group goes in, including the groups that connectProtectionGroupToArray
   * also placed directly under the array.
   */
  private void connectProtectionGroupToProtectionFolder(FlashArrayTree tree) {
    logger.debug("Connecting protection groups to the protection folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (ProtectionGroup protectiongroup: tree.getProtectionGroups().values()) {
      tree.getProtectionFolder().getChildren().add(protectiongroup);
    }
    stopwatch.stop();
    logger.debug("Done connecting protection groups to the protection folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Every offload target is added. The map is empty when the REST API is older than 1.19.
   */
  private void connectOffloadTargetToProtectionFolder(FlashArrayTree tree) {
    logger.debug("Connecting offload targets to the protection folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (OffloadTarget offloadTarget: tree.getOffloadTargets().values()) {
      tree.getProtectionFolder().getChildren().add(offloadTarget);
    }
    stopwatch.stop();
    logger.debug("Done connecting offload targets to the protection folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Every remote protection group is added; the map holds only groups whose source is another
   * array.
   */
  private void connectRemoteProtectionGroupsToProtectionFolder(FlashArrayTree tree) {
    logger.debug("Connecting remote protection groups to the protection folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (RemoteProtectionGroup remoteProtectionGroup: tree.getRemoteProtectionGroups().values()) {
      tree.getProtectionFolder().getChildren().add(remoteProtectionGroup);
    }
    stopwatch.stop();
    logger.debug("Done connecting remote protection groups to the protection folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Receives plain volumes, protocol endpoints and volume groups that are not under a VM.
   */
  private VolumeFolder createVolumeFolder() {
    logger.debug("Creating \"Volume\" folder object.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    VolumeFolder volumeFolder = new VolumeFolder("Volumes");
    volumeFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
    stopwatch.stop();
    logger.debug("Done creating the \"Volume\" folder object in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    return volumeFolder;
  }

  /**
   * Links the Volumes folder under the array before the three steps that fill it.
   */
  private void connectVolumeFolderToArray(FlashArrayTree tree) {
    logger.debug("Connecting \"Volume\" folder to FlashArray.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    array.getChildren().add(tree.getVolumeFolder());
    stopwatch.stop();
    logger.debug("Done connecting \"Volume\" folder to FlashArray in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Relies on connectVirtualVolumesToProtocolEndpoint having run first. For example, if endpoint
   * PE1 already holds volume vvolA, vvolA stays out of this folder and is reached through PE1,
   * which connectProtocolEndPointToVolumeFolder adds. Each volume is checked against every
   * endpoint's children, so the work grows with volumes times endpoints.
   */
  private void connectVolumesToVolumeFolder(FlashArrayTree tree) {
    logger.debug("Connecting volumes to the volumes folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (Volume volume: tree.getVolumesByName().values()) {
      // Volumes with a Protocol Endpoint as parent should not be added to volume folder
      boolean hasProtocolEndpointParent = false;
      for (ProtocolEndpoint protocolEndpoint: tree.getProtocolEndpoints().values()) {
        if (protocolEndpoint.getChildren().contains(volume)) {
          hasProtocolEndpointParent = true;
          break;
        }
      }
      if (!hasProtocolEndpointParent) {
        tree.getVolumeFolder().getChildren().add(volume);
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting volumes to the volumes folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Adds every protocol endpoint, and with it the virtual volumes that now sit under each one.
   */
  private void connectProtocolEndPointToVolumeFolder(FlashArrayTree tree) {
    logger.debug("Connecting Protocol Endpoints to the volume folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    tree.getVolumeFolder().getChildren().addAll(tree.getProtocolEndpoints().values());
    stopwatch.stop();
    logger.debug("Done connecting Protocol Endpoints to the volume folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * A volume group counts as vVol related only if connectVVolGrpToFlasharrayVM already put it
   * under some VM. Groups under no VM go into the folder.
   */
  private void connectNonVvolVolumeGroupToVolumeFolder(FlashArrayTree tree) {
    logger.debug("Connecting non vVol related volume groups to the volume folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (VolumeGroup volumeGroup: tree.getVolumeGroups().values()) {
      // vVol related volume groups should not be in volume folder
      boolean isVvolRelatedVolumeGroup = false;
      for (VM flashArrayVm: tree.getPureVMs().values()) {
        if (flashArrayVm.getChildren().contains(volumeGroup)) {
          isVvolRelatedVolumeGroup = true;
          break;
        }
      }
      if (!isVvolRelatedVolumeGroup) {
        tree.getVolumeFolder().getChildren().add(volumeGroup);
      }
    }
    stopwatch.stop();
    logger.debug("Done connecting non vVol related volume groups to the volume folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * The Pods folder is built without children; connectPodsToPodsFolder fills it after
   * connectPodsFolderToArray links it.
   */
  private PodsFolder createPodsFolder() {
    logger.debug("Creating \"Pods\" folder object.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    PodsFolder podsFolder = new PodsFolder("Pods");
    podsFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
    stopwatch.stop();
    logger.debug("Done creating the \"Pods\" folder object in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    return podsFolder;
  }

  /**
   * Links the Pods folder under the array.
   */
  private void connectPodsFolderToArray(FlashArrayTree tree) {
    logger.debug("Connecting \"Pods\" folder to FlashArray.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    array.getChildren().add(tree.getPodsFolder());
    stopwatch.stop();
    logger.debug("Done connecting \"Pods\" folder to FlashArray in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Every pod is added. Pods also sit directly under the array from connectPodsToArray.
   */
  private void connectPodsToPodsFolder(FlashArrayTree tree) {
    logger.debug("Connecting pods to the pods folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    for (Pod pod: tree.getPods().values()) {
      tree.getPodsFolder().getChildren().add(pod);
    }
    stopwatch.stop();
    logger.debug("Done connecting pods to the pods folder in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Holds the vVol VMs once connectVMsToVvolVmFolder runs.
   */
  private VvolVmFolder createVvolVmFolder() {
    logger.debug("Creating \"vVol VM\" folder object.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    VvolVmFolder vvolVmFolder = new VvolVmFolder("vVol VMs");
    vvolVmFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
    stopwatch.stop();
    logger.debug("Created the \"vVol VM\" folder object in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    return vvolVmFolder;
  }

  /**
   * Built only inside the file system branch of create(), so the tree has no such folder on older
   * API versions.
   */
  private FileSystemsFolder createFileSystemsFolder() {
    logger.debug("Creating \"File Systems\" folder object.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FileSystemsFolder fileSystemsFolder = new FileSystemsFolder("File Systems");
    fileSystemsFolder.setTag(RELATED_TO_VSPHERE_TAG, true);
    stopwatch.stop();
    logger.debug("Created the \"File Systems\" folder object in " +
        stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    return fileSystemsFolder;
  }

  /**
   * Links the vVol VMs folder under the array.
   */
  private void connectVvolVmFolderToArray(FlashArrayTree tree) {
    logger.debug("Connecting \"vVol VMs\" folder to FlashArray.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    array.getChildren().add(tree.getVvolVmFolder());
    stopwatch.stop();
    logger.debug("Done connecting the \"vVol VMs\" folder to FlashArray in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Every VM in the map is added; the map is empty when VM collection is switched off or the
   * instance is test only.
   */
  private void connectVMsToVvolVmFolder(FlashArrayTree tree) {
    logger.debug("Connecting virtual volume backed VMs to the vVol VMs folder.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    tree.getVvolVmFolder().getChildren().addAll(tree.getPureVMs().values());
    stopwatch.stop();
    logger.debug("Done connecting virtual volume backed VMs to the vVol VMs folder in " +
            stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms.");
  }

  /**
   * Puts an Ethernet port under each host whose IQN value, as set in createHostMap, contains the
   * port's IQN. One port can therefore land under several hosts. Every host is tested against
   * every port.
   */
  private void connectHostToEthPort(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "ethernet ports", "host");
    for (Host host: tree.getHosts().values()) {
      for (Port eth: tree.getEthPorts().values()) {
        if (host.getIqn().contains(eth.getIqn())) {
          host.getChildren().add(eth);
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Every Ethernet port also becomes a direct child of the array, whether or not a host claimed
   * it.
   */
  private void connectETHPortsToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "ethernet ports", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (Port ethPort: tree.getEthPorts().values()) {
      array.getChildren().add(ethPort);
    }
    stopwatchLogger.stop();
  }

  /**
   * A single attributes request supplies name, id, revision and version. The array name is later
   * compared with protection group sources in connectProtectionGroupSnapshotToArray.
   */
  private FlashArrayAttributes createFlashArray() {
    FlashArrayAttributes flashArrayAttributes = new FlashArrayAttributes();
    PureArrayAttributes attributes = restClient.array().getAttributes();
    flashArrayAttributes.setArrayName(attributes.getName());
    flashArrayAttributes.setId(attributes.getId());
    flashArrayAttributes.setRevision(attributes.getRevision());
    flashArrayAttributes.setVersion(attributes.getVersion());
    return flashArrayAttributes;
  }

  /**
   * Host groups are keyed by name, and a later group with the same name replaces an earlier one.
   * Member host names are kept for connectHostToHostGroup to resolve.
   */
  private Map<String, HostGroup> createHostGroupMap() {
    Map<String, HostGroup> hostGroupsMap = new HashMap<>();
    List<PureHostGroup> hostGroups = restClient.hostGroups().list();
    for (PureHostGroup pureHostGroup : hostGroups) {
      HostGroup hostGroup = new HostGroup();
      hostGroup.setHosts(pureHostGroup.getHosts());
      hostGroup.setName(pureHostGroup.getName());
      hostGroupsMap.put(hostGroup.getName(), hostGroup);
    }
    return hostGroupsMap;
  }

  /**
   * The host group name set here drives the Hosts folder filter, and the IQN and WWN values drive
   * the Ethernet and fibre channel port matching.
   */
  private Map<String, Host> createHostMap() {
    List<PureHost> hosts = restClient.hosts().list();
    Map<String, Host> hostsMap = new HashMap<>();
    for (PureHost pureHost : hosts) {
      String hostName = pureHost.getName();
      Host host = new Host();
      host.setIqn(pureHost.getIqnList());
      host.setHGroup(pureHost.getHostGroupName());
      host.setName(hostName);
      host.setPreferredArray(pureHost.getPreferredArray());
      host.setWwn(pureHost.getWwnList());
      host.setNqn(pureHost.getNqnList());
      hostsMap.put(hostName, host);
    }
    return hostsMap;
  }

  /**
   * Collectors.toMap throws IllegalStateException if two file systems share a name. A null list
   * from the client yields a null map rather than an empty one.
   */
  private Map<String, FileSystem> createFileSystemsMap() {
    List<FileSystem> fileSystems = rest2xClient.listFileSystems();
    if (fileSystems != null) {
      return fileSystems.stream().collect(Collectors.toMap(FileSystem::getName, Function.identity()));
    }
    return null;
  }

  /**
   * Keyed by Directory::getName, which the export, snapshot and quota steps use for lookups.
   * Duplicate names make toMap throw.
   */
  private Map<String, Directory> createDirectoriesMap() {
    List<Directory> directories = rest2xClient.listDirectories();
    if (directories != null) {
      return directories.stream().collect(Collectors.toMap(Directory::getName, Function.identity()));
    }
    return null;
  }

  /**
   * Same shape as the other file system maps: it returns null when the client returns null, and
   * duplicate names throw.
   */
  private Map<String, DirectoryExport> createDirectoryExportsMap() {
    List<DirectoryExport> directoryExports = rest2xClient.listDirectoryExports();
    if (directoryExports != null) {
      return directoryExports.stream().collect(Collectors.toMap(DirectoryExport::getName, Function.identity()));
    }
    return null;
  }

  /**
   * Keyed by snapshot name; the parent directory is resolved later from each snapshot's source.
   */
  private Map<String, DirectorySnapshot> createDirectorySnapshotsMap() {
    List<DirectorySnapshot> directorySnapshots = rest2xClient.listDirectorySnapshots();
    if (directorySnapshots != null) {
      return directorySnapshots.stream().collect(Collectors.toMap(DirectorySnapshot::getName, Function.identity()));
    }
    return null;
  }

  /**
   * Keyed by quota name; the parent directory is resolved later from each quota's directory
   * reference.
   */
  private Map<String, DirectoryQuota> createDirectoryQuotasMap() {
    List<DirectoryQuota> directoryQuotas = rest2xClient.listDirectoryQuotas();
    if (directoryQuotas != null) {
      return directoryQuotas.stream().collect(Collectors.toMap(DirectoryQuota::getName, Function.identity()));
    }
    return null;
  }

  /**
   * Each pod's member arrays are copied into PodArray values with their status, ID, name, mediator
   * status, pre-election flag and frozen time. Pods are keyed by name, which connectVolumeToPods
   * matches against derived volume pod names.
   */
  private Map<String, Pod> createPods() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "pods");
    List<PurePod> pods = restClient.pods().list();
    Map<String, Pod> podsMap = new HashMap<>();
    for (PurePod purePod : pods) {
      Pod pod = new Pod();
      List<PodArray> podArrays = new ArrayList<>();
      for (PurePodArray purePodArray : purePod.getArrays()) {
        podArrays.add(new PodArray(purePodArray.getStatus(), purePodArray.getArrayId(),
                purePodArray.getName(), purePodArray.getMediatorStatus(), purePodArray.isPreElected(),
                purePodArray.getFrozenAt()));
      }
      pod.setArrays(podArrays);
      pod.setName(purePod.getName());
      pod.setFailoverPreference(purePod.getFailoverPreference());
      pod.setLinkSourceCount(purePod.getLinkSourceCount());
      pod.setLinkTargetCount(purePod.getLinkTargetCount());
      pod.setRequestedPromotionState(purePod.getRequestedPromotionState());
      pod.setSource(purePod.getSource());
      pod.setPromotionStatus(purePod.getPromotionStatus());
      podsMap.put(pod.getName(), pod);
    }
    stopwatchLogger.stop();
    return podsMap;
  }

  /**
   * The IOPS limit and time remaining are converted to long only when present; otherwise the
   * Volume keeps whatever default it has. The map is also stored in the volumes field for
   * createFlashArrayVM.
   */
  private Map<String, Volume> createVolumes() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes");
    List<PureVolume> pureVolumes = restClient.volumes().list();
    Map<String, Volume> volumes = new HashMap<>();
    for (PureVolume pureVolume : pureVolumes) {
      String volumeName = pureVolume.getName();
      Volume volume = new Volume();
      volume.setName(pureVolume.getName());
      volume.setCreated(pureVolume.getCreatedTimestamp());
      volume.setBandwidthLimit(pureVolume.getBandwidthLimit());
      if (pureVolume.getIOPSLimit() != null) {
          volume.setIopsLimit(pureVolume.getIOPSLimit().longValue());
      }
      volume.setSerial(pureVolume.getSerial());
      volume.setPromotionStatus(pureVolume.getPromotionStatus());
      volume.setSize(pureVolume.getSize());
        volume.setRequestedPromotionState(pureVolume.getRequestedPromotionStatus());
      if (pureVolume.getTimeRemaining() != null) {
        volume.setTimeRemaining(pureVolume.getTimeRemaining().longValue());
      }
      volume.setSource(pureVolume.getSource());
      volumes.put(volumeName, volume);
    }
    stopwatchLogger.stop();
    this.volumes = volumes;
    return volumes;
  }

  /**
   * Runs only when the fibre channel switch in the resource key is on. A port counts as fibre
   * channel when it has both a name and a WWN. It is keyed by name plus WWN; for example, name P1
   * and WWN W1 give the key P1W1.
   */
  private Map<String, Port> createFCPorts(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "fibre channel ports");
    Map<String, Port> flashArrayFCPorts = new HashMap<>();
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeFCPorts(adapterInstResource.getResourceKey())) {
      // The same port list is fetched again by createEthPorts, so a port with both an IQN and a
      // WWN appears in both maps.
      List<PureArrayPort> fcPorts = restClient.ports().list();
      for (PureArrayPort fcPort : fcPorts) {
        boolean isFCPort = fcPort.getName() != null && fcPort.getWwn() != null;
        if (isFCPort) {
          Port fcInterface = new Port(
              Port.Type.FC, fcPort.getName(), fcPort.getIqn(), fcPort.getPortal(),
              fcPort.getWwn(), fcPort.getNqn());
          flashArrayFCPorts.put(fcInterface.getName() + fcInterface.getWwn(), fcInterface);
        }
      }
    } else {
      logger.info("Collection of fibre channel port resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return flashArrayFCPorts;
  }

  /**
   * Shares the protection group switch. Arrays are keyed by name, which
   * connectProtectionGroupToTargetArray matches against each group's target names.
   */
  private Map<String, ArrayConnectionCommon> createTargetArrays(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "target arrays");
    // Use same collection control as protection group
    Map<String, ArrayConnectionCommon> flashArrayTargetArrayMap = new HashMap<>();
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
      // try to get the connection arrays
      List<PureArrayConnectionCommon> pureArrayConnectionCommons = null;
      try {
        pureArrayConnectionCommons = restClient.array().getConnections();
      } catch (PureException pureException) {
        logger.error("Error while retrieving target FlashArray: ", pureException);
        // On a PureException, the partly built map, still empty here, is returned. With no target
        // arrays, connectProtectionGroupToTargetArray links nothing.
        return flashArrayTargetArrayMap;
      }
      pureArrayConnectionCommons.forEach(pureArrayConnection -> {
        ArrayConnectionCommon arrayConnectionCommon = new ArrayConnectionCommon();
        arrayConnectionCommon.setArrayName(pureArrayConnection.getArrayName());
        arrayConnectionCommon.setId(pureArrayConnection.getId());
        arrayConnectionCommon.setManagementAddress(pureArrayConnection.getManagementAddress());
        arrayConnectionCommon.setStatus(pureArrayConnection.getConnectionStatus());
        arrayConnectionCommon.setThrottled(pureArrayConnection.isThrottled());
        arrayConnectionCommon.setType(pureArrayConnection.getTypes());
        arrayConnectionCommon.setConnected(pureArrayConnection.isConnected());
        arrayConnectionCommon.setReplicationAddress(pureArrayConnection.getReplicationAddress());
        arrayConnectionCommon.setVersion(pureArrayConnection.getVersion());
        flashArrayTargetArrayMap.put(pureArrayConnection.getArrayName(), arrayConnectionCommon);
      });
    } else {
      logger.info("Collection of target array resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return flashArrayTargetArrayMap;
  }

  /**
   * Volume groups need REST API 1.17 or later. For example, 1.16 gives an empty map and a log
   * line, while 1.17 or 1.20 lists the groups. Member volume names are kept for
   * connectVolumeGroupToVolume.
   */
  private Map<String, VolumeGroup> createVolumeGroupMap() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups");
    Map<String, VolumeGroup> volumeGroups = new HashMap<>();
    if (restClient.getConfig().getApiVersion().
            compareTo(PureApiVersion.fromString("1.17")) >= 0) {
      List<PureVolumeGroup> pureVolumeGroups = restClient.volumeGroups().list();
      for (PureVolumeGroup pureVolumeGroup : pureVolumeGroups) {
        String volumeGroupName = pureVolumeGroup.getName();
        VolumeGroup volumeGroup = new VolumeGroup();
        volumeGroup.setVolumes(pureVolumeGroup.getVolumes());
        volumeGroup.setBandwidthLimit(pureVolumeGroup.getBandwidthLimit());
        if (pureVolumeGroup.getIOPSLimit() != null) {
          volumeGroup.setIopsLimit(pureVolumeGroup.getIOPSLimit().longValue());
        }
        volumeGroup.setName(volumeGroupName);
        volumeGroups.put(volumeGroupName, volumeGroup);
      }
      stopwatchLogger.stop();
    } else {
      logger.info("Volume groups require REST API 1.17 or greater, skipping creation.");
    }
    return volumeGroups;
  }

  /**
   * Makes one connections request per host. A connected volume absent from the volume map is
   * skipped, and the host is tagged only if at least one volume was attached.
   */
  private void connectVolumeToHost(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "hosts");
    for (Host host: tree.getHosts().values()) {
      List<PureHostConnection> connections = restClient.hosts().getConnections(host.getName());
      if (connections != null && connections.size() > 0) {
        for (PureHostConnection conn : connections) {
          Volume volume = tree.getVolumesByName().get(conn.getVolumeName());
          if (volume != null) {
            host.getChildren().add(volume);
            host.setTag(RELATED_TO_PURITY_HOST, true);
          }
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Makes one connections request per host group. Volumes shared through a group sit under the
   * group, not under its member hosts.
   */
  private void connectVolumeToHostGroup(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "host groups");
    for (HostGroup hostGroup: tree.getHostGroups().values()) {
      List<PureHostGroupConnection> connections =
              restClient.hostGroups().getConnections(hostGroup.getName());
      if (connections != null && !connections.isEmpty()) {
        for (PureHostGroupConnection conn : connections) {
          Volume volume = tree.getVolumesByName().get(conn.getVolumeName());
          if (volume != null) {
            hostGroup.getChildren().add(volume);
          }
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Member names come from createHostGroupMap; a name with no matching host is skipped. A grouped
   * host ends up under its group and, through connectHostToArray, under the array as well.
   */
  private void connectHostToHostGroup(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "hosts", "host groups");
    for (HostGroup hostGroup: tree.getHostGroups().values()) {
      for (String hostName : hostGroup.getHosts()) {
        Host host = tree.getHosts().get(hostName);
        if (host != null) {
          hostGroup.getChildren().add(host);
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * With no protocol endpoints, every volume goes under the array. Otherwise this depends on
   * connectVirtualVolumesToProtocolEndpoint having already run.
   */
  private void connectVolumeToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (Volume volume: tree.getVolumesByName().values()) {
      // Volumes with a Protocol Endpoint as parent should not be added to the FlashArray
      // Vvol volumes are attached to FlashArray as child of protocol endpoint
      boolean hasProtocolEndpointParent = false;
      for (ProtocolEndpoint protocolEndpoint: tree.getProtocolEndpoints().values()) {
        if (protocolEndpoint.getChildren().contains(volume)) {
          hasProtocolEndpointParent = true;
          break;
        }
      }
      if (!hasProtocolEndpointParent) {
        array.getChildren().add(volume);
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Every host, grouped or not, becomes a direct child of the array.
   */
  private void connectHostToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "hosts", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (Host host: tree.getHosts().values()) {
      array.getChildren().add(host);
    }
    stopwatchLogger.stop();
  }

  /**
   * Every host group becomes a direct child of the array.
   */
  private void connectHostGroupToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "host groups", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (HostGroup hostGroup: tree.getHostGroups().values()) {
      array.getChildren().add(hostGroup);
    }
    stopwatchLogger.stop();
  }

  /**
   * Depends on connectVVolGrpToFlasharrayVM having already placed VM volume groups. Groups not
   * under any VM stay under the array.
   */
  private void connectVolumeGroupToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (VolumeGroup volumeGroup: tree.getVolumeGroups().values()) {
      // Volume groups related to a VM should not added as child to flasharray
      // Instead they will be attached to VM as child
      boolean isVvolRelatedVolumeGroup = false;
      for (VM flashArrayVm: tree.getPureVMs().values()) {
        if (flashArrayVm.getChildren().contains(volumeGroup)) {
          isVvolRelatedVolumeGroup = true;
          break;
        }
      }
      if (!isVvolRelatedVolumeGroup) {
        array.getChildren().add(volumeGroup);
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * The volume links made here are what connectVVolChildrenToVVol later walks to reach each
   * virtual volume of a VM.
   */
  private void connectVolumeGroupToVolume(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups", "volumes");
    for (VolumeGroup volumeGroup: tree.getVolumeGroups().values()) {
      List<String> volumes = volumeGroup.getVolumes();
      logger.debug("Volumes in volume Group: " + volumeGroup.getName() + " are : " + volumes);
      // Each name is looked up in the volume map, and a volume found there is added as a child.
      if (!volumes.isEmpty()) {
        for (String volumeName : volumes) {
          Volume member = tree.getVolumesByName().get(volumeName);
          if (member != null) {
            volumeGroup.getChildren().add(member);
          }
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Every fibre channel port becomes a direct child of the array.
   */
  private void connectFCPortsToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "fibre channel ports", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (Port fcPort: tree.getFcPorts().values()) {
      array.getChildren().add(fcPort);
    }
    stopwatchLogger.stop();
  }

  /**
   * Each volume's pod name is derived from its volume name by the name helper, and the volume goes
   * under the pod whose name equals it. A null derived name never matches, because equals is
   * called on the pod name. Every pod is tested against every volume.
   */
  private void connectVolumeToPods(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "pods");
    for (Pod pod: tree.getPods().values()) {
      for (Volume volume: tree.getVolumesByName().values()) {
        String podname = RalraRaAdapterNameUtil.getPodName(volume.getName());
        if (pod.getName().equals(podname)) {
          pod.getChildren().add(volume);
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Puts a fibre channel port under each host whose WWN value contains the port's WWN. One port
   * can therefore sit under several hosts.
   */
  private void connectFCPortsToHost(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "fibre channel ports", "hosts");
    for (Host host: tree.getHosts().values()) {
      for (Port fcPort: tree.getFcPorts().values()) {
        if (host.getWwn().contains(fcPort.getWwn())) {
          host.getChildren().add(fcPort);
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Every pod becomes a direct child of the array.
   */
  private void connectPodsToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "pods", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (Pod pod: tree.getPods().values()) {
      array.getChildren().add(pod);
    }
    stopwatchLogger.stop();
  }

  /**
   * A snapshot goes under the volume whose name equals the snapshot's source. Snapshots with no
   * matching volume stay only under the array and any protection group snapshot.
   */
  private void connectVolumeToVolumeSnapshot(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "snapshots");
    for (Volume volume: tree.getVolumesByName().values()) {
      for (VolumeSnapshot volumeSnapshot: tree.getVolumeSnapshots().values()) {
        if (volumeSnapshot != null && volume.getName().equals(volumeSnapshot.getSource())) {
          volume.getChildren().add(volumeSnapshot);
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Every local protection group becomes a direct child of the array.
   */
  private void connectProtectionGroupToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (ProtectionGroup protectiongroup: tree.getProtectionGroups().values()) {
      array.getChildren().add(protectiongroup);
    }
    stopwatchLogger.stop();
  }

  /**
   * Each volume name listed on the group is looked up in the volume map, and the lookup result is
   * added as a child.
   */
  private void connectProtectionGroupToVolume(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "volumes");
    for (ProtectionGroup pg: tree.getProtectionGroups().values()) {
      List<String> volumes = pg.getVolumes();
      if (!volumes.isEmpty()) {
        for (String volumeName : volumes) {
          pg.getChildren().add(tree.getVolumesByName().get(volumeName));
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Each host name listed on the group is looked up in the host map, and the result is added as a
   * child.
   */
  private void connectProtectionGroupToHost(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "hosts");
    for (ProtectionGroup pg: tree.getProtectionGroups().values()) {
      List<String> hosts = pg.getHosts();
      if (!hosts.isEmpty()) {
        for (String hostName : hosts) {
          pg.getChildren().add(tree.getHosts().get(hostName));
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Each host group name listed on the group is looked up in the host group map, and the result is
   * added as a child.
   */
  private void connectProtectionGroupToHostGroups(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "host groups");
    for (ProtectionGroup pg: tree.getProtectionGroups().values()) {
      List<String> hostGroups = pg.getHGroups();
      if (!hostGroups.isEmpty()) {
        for (String hostGroupName : hostGroups) {
          pg.getChildren().add(tree.getHostGroups().get(hostGroupName));
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Remote groups sit under the array, the Protection folder, and any local group of the same
   * name.
   */
  private void connectRemoteProtectionGroupToArray(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "remote protection groups", "FlashArray");
    FlashArrayAttributes array = tree.getFlashArrayAttributes();
    for (RemoteProtectionGroup remoteProtectiongroup: tree.getRemoteProtectionGroups().values()) {
      array.getChildren().add(remoteProtectiongroup);
    }
    stopwatchLogger.stop();
  }

  /**
   * Runs only when the volume snapshot switch is on. Snapshots are keyed by name. Each snapshot's
   * source links it to its volume, and its name links it to a protection group snapshot.
   */
  private Map<String, VolumeSnapshot> createVolumesSnapshot(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume snapshots");
    Map<String, VolumeSnapshot> volumeSnapshots = new HashMap<>();
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeVolumeSnapshot(adapterInstResource.getResourceKey())) {
      List<PureVolumeSnapshot> pureVolumeSnapshots = restClient.volumes().getSnapshots();
      for (PureVolumeSnapshot pureVolumeSnapshot : pureVolumeSnapshots) {
        String volumeSnapshotName = pureVolumeSnapshot.getName();
        VolumeSnapshot volumeSnapshot = new VolumeSnapshot();
        volumeSnapshot.setSource(pureVolumeSnapshot.getSource());
        volumeSnapshot.setCreated(pureVolumeSnapshot.getCreatedTimestamp());
        volumeSnapshot.setSize(pureVolumeSnapshot.getSize());
        volumeSnapshot.setSerial(pureVolumeSnapshot.getSerial());
        if (pureVolumeSnapshot.getTimeRemaining() != null) {
          volumeSnapshot.setTimeRemaining(pureVolumeSnapshot.getTimeRemaining().longValue());
        }
        volumeSnapshot.setName(volumeSnapshotName);
        volumeSnapshots.put(volumeSnapshotName, volumeSnapshot);
      }
    } else {
      logger.info("Collection of volume snapshot resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return volumeSnapshots;
  }

  /**
   * Each group's targets become Target values holding the array name and the replication-allowed
   * flag, unboxed with booleanValue. Groups are keyed by name.
   */
  private Map<String, ProtectionGroup> createProtectionGroupMap(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups");
    Map<String, ProtectionGroup> protectionGroups = new HashMap<>();
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
      List<PureProtectionGroup> pureProtectionGroups = restClient.protectionGroups().list();
      for (PureProtectionGroup pureProtectionGroup : pureProtectionGroups) {
        String protectionGroupName = pureProtectionGroup.getName();
        List<Target> targets = new ArrayList<>();
        for (PureArrayTarget pureArrayTarget : pureProtectionGroup.getTargets()) {
          targets.add(new Target(pureArrayTarget.getArrayName(),
              pureArrayTarget.isReplicationAllowed().booleanValue()));
        }
        ProtectionGroup protectionGroup = new ProtectionGroup();
        protectionGroup.setHGroups(pureProtectionGroup.getHostGroups());
        protectionGroup.setHosts(pureProtectionGroup.getHosts());
        protectionGroup.setVolumes(pureProtectionGroup.getVolumes());
        protectionGroup.setName(protectionGroupName);
        protectionGroup.setSource(pureProtectionGroup.getSource());
        if (pureProtectionGroup.getTimeRemaining() != null) {
          protectionGroup.setTimeRemaining(pureProtectionGroup.getTimeRemaining().longValue());
        }
        protectionGroup.setTargets(targets);
        protectionGroups.put(protectionGroupName, protectionGroup);
      }
    } else {
      logger.info("Collection of protection group resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return protectionGroups;
  }

  /**
   * Lists the groups again and makes one snapshot request per group. Each snapshot is paired with
   * a fresh ProtectionGroup built here, not the one in the protection group map, so later steps
   * match the two by name. The map is keyed by snapshot name, and a repeated name replaces the
   * earlier entry.
   */
  private Map<String, ProtectionGroupAndSnapshot> createProtectionGroupSnapshotMap(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection group snapshots");
    Map<String, ProtectionGroupAndSnapshot> protectionGroupSnapshotMap = new HashMap<>();
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
      List<PureProtectionGroup> protectionGroups = restClient.protectionGroups().list();
      for (PureProtectionGroup pureProtectionGroup: protectionGroups) {
        String protectionGroupName = pureProtectionGroup.getName();
        ProtectionGroup protectionGroup = new ProtectionGroup();
        protectionGroup.setName(protectionGroupName);
        protectionGroup.setHGroups(pureProtectionGroup.getHostGroups());
        protectionGroup.setSource(pureProtectionGroup.getSource());
        protectionGroup.setVolumes(pureProtectionGroup.getVolumes());
        protectionGroup.setHosts(pureProtectionGroup.getHosts());
        if (pureProtectionGroup.getTimeRemaining() != null) {
          protectionGroup.setTimeRemaining(pureProtectionGroup.getTimeRemaining().longValue());
        }
        List<Target> targets = new ArrayList<>();
        for (PureArrayTarget pureTarget: pureProtectionGroup.getTargets()) {
          targets.add(new Target(pureTarget.getArrayName(), pureTarget.isReplicationAllowed().booleanValue()));
        }
        protectionGroup.setTargets(targets);
        List<PureProtectionGroupSnapshot> protectionGroupSnapshots = new ArrayList<>();
        try {
          protectionGroupSnapshots = restClient.protectionGroups().getSnapshots(protectionGroupName);
        } catch (ClientErrorException e) {
          logger.error(String.format(
                  "Error while fetching protection group snapshots, protection group - %s, error - %s ",
                  protectionGroupName, e.getMessage()));
        }
        for (PureProtectionGroupSnapshot pureProtectionGroupSnapshot : protectionGroupSnapshots) {
          ProtectionGroupSnapshot protectionGroupSnapshot = new ProtectionGroupSnapshot();
          protectionGroupSnapshot.setName(pureProtectionGroupSnapshot.getName());
          protectionGroupSnapshot.setCreated(pureProtectionGroupSnapshot.getCreatedTimestamp());
          protectionGroupSnapshot.setSource(pureProtectionGroupSnapshot.getProtectionGroup());
          ProtectionGroupAndSnapshot protectionGroupAndSnapshot = new ProtectionGroupAndSnapshot(protectionGroup, protectionGroupSnapshot);
          protectionGroupSnapshotMap.put(pureProtectionGroupSnapshot.getName(), protectionGroupAndSnapshot);
        }
      }
    } else {
      logger.info("Collection of protection group snapshot resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return protectionGroupSnapshotMap;
  }

  /**
   * Matches on the name of each snapshot's paired group copy. Null entries in the snapshot map are
   * skipped.
   */
  private void connectProtectionGroupSnapshotToProtectionGroup(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection group snapshots", "protection groups");
    for (ProtectionGroup protectionGroup: tree.getProtectionGroups().values()) {
      for (ProtectionGroupAndSnapshot protectionGroupSnapshot : tree.getProtectionGroupSnapshots().values()) {
        if (protectionGroupSnapshot!= null && protectionGroupSnapshot.getProtectionGroup().getName().
                equals(protectionGroup.getName())) {
          protectionGroup.getChildren().add(protectionGroupSnapshot);
        }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Adds the looked-up volume for each name on the group.
   */
  private void connectVolumeToProtectionGroup(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "protection groups");
    for (ProtectionGroup protectionGroup : tree.getProtectionGroups().values()) {
      protectionGroup.getVolumes().forEach(pgVolume -> {
        protectionGroup.getChildren().add(tree.getVolumesByName().get(pgVolume));
      });
    }
    stopwatchLogger.stop();
  }

  /**
   * A remote group becomes a child of the local group whose name its inner group shares, compared
   * through the name helper.
   */
  private void connectLocalProtectionGroupToRemoteProtectionGroup(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "local protection groups", "remote protection groups");
    for (ProtectionGroup protectionGroup: tree.getProtectionGroups().values()) {
      tree.getRemoteProtectionGroups().values().forEach(flashArrayRemoteProtectionGroup -> {
        if (RalraRaAdapterNameUtil.equals(protectionGroup.getName(),
                flashArrayRemoteProtectionGroup.getProtectionGroup().getName())) {
          logger.debug(String.format("Adding remote protection group : %s as a child of : %s protection group",
                  flashArrayRemoteProtectionGroup.getProtectionGroup().getName(), protectionGroup.getName()));
          protectionGroup.getChildren().add(flashArrayRemoteProtectionGroup);
        }
      });
    }
    stopwatchLogger.stop();
  }

  /**
   * Every volume snapshot becomes a direct child of the array, in addition to any volume or
   * protection group snapshot parent.
   */
  private void connectVolumeSnapshotToArray(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume snapshots", "FlashArray");
    FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
    tree.getVolumeSnapshots().values().forEach(flashArrayVolumeSnapshot -> {
       flashArray.getChildren().add(flashArrayVolumeSnapshot);
    });
    stopwatchLogger.stop();
  }

  /**
   * A protection group snapshot name is derived from each volume snapshot name by the helper. The
   * volume snapshot goes under the protection group snapshot with that key, and a null or unknown
   * name leaves it unattached there.
   */
  private void connectVolumeSnapshotToProtectionGroupSnapshot(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume snapshots", "protection group snapshots");
    // adding volume snapshot as a child of protection group snapshot
    tree.getVolumeSnapshots().values().forEach(flashArrayVolumeSnapshot -> {
      String pgSnapshotName = RalraRaAdapterNameUtil.getPgSnapshot(flashArrayVolumeSnapshot.getName());
      if (pgSnapshotName != null) {
        ProtectionGroupAndSnapshot flashArrayProtectionGroupSnapshot = tree.getProtectionGroupSnapshots().get(pgSnapshotName);
        if (flashArrayProtectionGroupSnapshot != null) {
          logger.debug(String.format("Adding protection group snapshot %s as parent of volume snapshot %s",
               flashArrayVolumeSnapshot.getName(), pgSnapshotName));
          flashArrayProtectionGroupSnapshot.getChildren().add(flashArrayVolumeSnapshot);
        }
      }
    });
    stopwatchLogger.stop();
  }

  /**
   * Volumes come from the volume list of the paired group as read during this collection, not from
   * the contents of the snapshot.
   */
  private void connectVolumeToProtectionGroupSnapshot(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volumes", "protection group snapshots");
    tree.getProtectionGroupSnapshots().values().forEach(flashArrayProtectionGroupSnapshot -> {
      flashArrayProtectionGroupSnapshot.getProtectionGroup().getVolumes().forEach(pgVolume -> {
        flashArrayProtectionGroupSnapshot.getChildren().add(tree.getVolumesByName().get(pgVolume));
      });
    });
    stopwatchLogger.stop();
  }

  /**
   * For example, a snapshot whose group is named src::pg1 is added, and so is one whose group pg1
   * has this array's name as its source. A group pg2 with another source is not added.
   */
  private void connectProtectionGroupSnapshotToArray(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection group snapshots", "FlashArray");
    FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();

    tree.getProtectionGroupSnapshots().values().forEach(flashArrayProtectionGroupSnapshot -> {
        // add snapshot to array if its protection group name contains "::" or its source is this array
        if (RalraRaAdapterNameUtil.contains(flashArrayProtectionGroupSnapshot.getProtectionGroup().getName(), "::") ||
               RalraRaAdapterNameUtil.equals(flashArrayProtectionGroupSnapshot.getProtectionGroup().getSource(),
                       flashArray.getArrayName())) {
          flashArray.getChildren().add(flashArrayProtectionGroupSnapshot);
        }
    });
    stopwatchLogger.stop();
  }


  /**
   * A protection group goes under the pod whose name equals the group's source, compared through
   * the name helper.
   */
  private void connectProtectionGroupToPod(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "pods");
    tree.getPods().values().forEach(pod -> {
      tree.getProtectionGroups().values().forEach(flashArrayProtectionGroup -> {
        if (RalraRaAdapterNameUtil.equals(flashArrayProtectionGroup.getSource(), pod.getName())) {
          // adding protectiongroup as a child of pod
          pod.getChildren().add(flashArrayProtectionGroup);
        }
      });
    });
    stopwatchLogger.stop();
  }

  /**
   * Target array names are looked up in the map from createTargetArrays, and a name with no
   * connection entry is skipped.
   */
  private void connectProtectionGroupToTargetArray(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protection groups", "target FlashArrays");
    // adding all target array as a child of protectiongroup
    tree.getProtectionGroups().values().forEach(flashArrayProtectionGroup -> {
      flashArrayProtectionGroup.getTargets().forEach(pureArrayTarget -> {
        ArrayConnectionCommon flashArrayTargetArray = tree.getTargetArrays().get(pureArrayTarget.getName());
          if (flashArrayTargetArray != null) {
              flashArrayProtectionGroup.getChildren().add(flashArrayTargetArray);
          }
      });
    });
    stopwatchLogger.stop();
  }

  /**
   * Every protocol endpoint is added directly under the array when the attributes object exists.
   */
  private void connectProtocolEndpointToArray(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protocol endpoints", "FlashArray");
    FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
    if (flashArray != null) {
      flashArray.getChildren().addAll(tree.getProtocolEndpoints().values());
    }
    stopwatchLogger.stop();
  }

  /**
   * Attaches virtual volumes to protocol endpoints by comparing LUNs in hex. For each endpoint,
   * its LUN comes from the first connection whose volume name equals the endpoint name. A volume
   * becomes the endpoint's child when its own LUN, in hex, ends with the endpoint's hex LUN and is
   * longer. Example: endpoint LUN 240 gives "f0", and volume LUN 496 gives "1f0", so the volume is
   * linked. An endpoint with no connection gets no volumes.
   */
  private void connectVirtualVolumesToProtocolEndpoint(FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "virtual volumes", "protocol endpoints");
    // One connections request serves both the endpoint LUN search and every volume LUN search
    // below.
    List<PureVolumeConnection> connections = restClient.volumes().getVolumeConnection();
    long peLun = -1L;
    String peLunHex = "";
    for (ProtocolEndpoint pe : tree.getProtocolEndpoints().values()) {
      // Looking for protocol endpoint LUN
      for (PureVolumeConnection conn : connections) {
        if (pe.getName().equals(conn.getVolumeName())) {
          peLun = conn.getLUN();
          peLunHex = Long.toHexString(peLun);
          break;
        }
      }
      if (peLunHex.isEmpty()) {
        continue;
      }
      // Every volume is tested, including an endpoint's own volume if the volume map holds it. Its
      // hex LUN equals peLunHex in length, so it is not linked to itself. A volume with no
      // connection keeps LUN 0 and an empty hex string, which never ends with a non-empty
      // peLunHex. A volume can land under two endpoints; for example, hex 21f0 ends with both f0
      // and 1f0.
      for (Volume volume : tree.getVolumesByName().values()) {
        long vVolLun = 0L;
        String vVolLunHex = "";
        //Looking for vVol LUN
        for (PureVolumeConnection connection : connections) {
          if (volume.getName().equals(connection.getVolumeName())) {
            vVolLun = connection.getLUN();
            break;
          }
        }
        // A LUN of 100 or less is never converted to hex here. In that case vVolLunHex stays "".
        if (vVolLun > 100L) {
          vVolLunHex = Long.toHexString(vVolLun);
        }
        // If LUN of protocol endpoint is 1000 and LUN of virtual volume is 1aa00
        if (vVolLunHex.endsWith(peLunHex)
              && vVolLunHex.length() > peLunHex.length()) {
          pe.getChildren().add(volume);
        }
      }
      // Reset so that the next endpoint, if it has no connection, is skipped instead of reusing
      // this endpoint's LUN.
      peLunHex = "";
      peLun = -1L;
    }
    stopwatchLogger.stop();
  }

  /**
   * For each VM and endpoint, the endpoint's connections are scanned, and the first one whose host
   * is contained in the VM's host name links the endpoint. If a matching connection has a null
   * host, or the VM's host name is null, the rest of that VM is skipped, and endpoints already
   * added to it stay.
   */
  private void connectProtocolEndpointsToVm(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protocol endpoints", "virtual machines");
    List<PureVolumeConnection> connections = restClient.volumes().getVolumeConnection();
    vmLoop:
    for (VM vm : tree.getPureVMs().values()) {
      for (ProtocolEndpoint pe : tree.getProtocolEndpoints().values()) {
          // vVol volumes are connected to a host
          for (PureVolumeConnection conn : connections) {
            if (conn.getVolumeName().equals(pe.getName())) {
              if (vm.getHostName() != null && conn.getHost() != null) {
                if (vm.getHostName().contains(conn.getHost())) {
                    vm.getChildren().add(pe);
                    break; // current PE has been connected, quit the search in connection list
                }
              }
              else {
                logger.info("Either virtual machine name or protocol endpoint name is null, skipping virtual machine: " + vm.getVmName());
                continue vmLoop;
              }
            }
          }
      }
    }
    stopwatchLogger.stop();
  }

  /**
   * Only ports with an IQN count as Ethernet, and they are keyed by name plus IQN, as their serial;
   * ports may share an IQN.
   */
  private Map<String, Port> createEthPorts(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "ethernet ports");
    Map<String, Port> ethInterfaceMap = new HashMap<>();
    // Runs only when the Ethernet switch in the resource key is on. It fetches the same port list
    // that createFCPorts reads.
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeETHInterface(adapterInstResource.getResourceKey())) {
      List<PureArrayPort> ethPorts = restClient.ports().list();
      for (PureArrayPort pureArrayPort : ethPorts) {
        boolean isEthPort = pureArrayPort.getName() != null && pureArrayPort.getIqn() != null;
        if (isEthPort) {
          Port ethInterface = new Port(Port.Type.ETH, pureArrayPort.getName(),
              pureArrayPort.getIqn(), pureArrayPort.getPortal(),
              pureArrayPort.getWwn(), pureArrayPort.getNqn());
          // For example, name P1 and IQN Q1 give the key P1Q1, so two ports sharing an IQN still
          // get separate entries.
          ethInterfaceMap.put(pureArrayPort.getName() + pureArrayPort.getIqn(), ethInterface);
        }
      }
    } else {
      logger.info("Collection of ethernet port resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return ethInterfaceMap;
  }

  /**
   * Runs under the protection group switch. The array's own name is read with a second attributes
   * request and compared with each group's source. It makes one replication status request per
   * remote group.
   */
  private Map<String, RemoteProtectionGroup> createRemoteProtectionGroupMap(ResourceConfig adapterInstResource) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "remote protection groups");
    Map<String, RemoteProtectionGroup> remoteProtectionGroupMap = new HashMap<>();
    if (FlashArrayInstanceResourceKeyBuilder.getIncludeProtectionGroup(adapterInstResource.getResourceKey())) {
      List<PureProtectionGroup> protectionGroups = restClient.protectionGroups().list();
      String flasharrayName = restClient.array().getAttributes().getName();
      for (PureProtectionGroup pureProtectionGroup: protectionGroups) {
        String protectionGroupName = pureProtectionGroup.getName();
        // Checking if it is not local protection group
        if (!RalraRaAdapterNameUtil.equals(pureProtectionGroup.getSource(), flasharrayName) && !pureProtectionGroup.getName().contains("::")) {
          // Reached only for groups whose source is another array and whose name lacks "::". For
          // example, source arr2 and name pg1 qualify, while src::pg1 does not.
          List<PureSnapshotReplicationStatus> replicationStatuses = restClient.protectionGroups().getSnapshotReplicationStatus(protectionGroupName);
          List<SnapshotReplicationStatus> snapshotReplicationStatuses = new ArrayList<>();
          for (PureSnapshotReplicationStatus pureStatus: replicationStatuses) {
            SnapshotReplicationStatus status = new SnapshotReplicationStatus();
            status.setCompleted(pureStatus.getCompletedTimestamp());
            status.setCreated(pureStatus.getCreatedTimestamp());
            status.setDataTransferred(pureStatus.getDataTransferred());
            status.setProgress(pureStatus.getProgress());
            status.setStarted(pureStatus.getStartedTimestamp());
            status.setLogicalDataTransferred(pureStatus.getLogicalDataTransferred());
            status.setSource(pureStatus.getSource());
            // name of snapshot on the replicated protection group
            status.setName(pureStatus.getSnapshotName());
            snapshotReplicationStatuses.add(status);
          }
          ProtectionGroup protectionGroup = new ProtectionGroup();
          protectionGroup.setName(protectionGroupName);
          protectionGroup.setHGroups(pureProtectionGroup.getHostGroups());
          protectionGroup.setHosts(pureProtectionGroup.getHosts());
          protectionGroup.setVolumes(pureProtectionGroup.getVolumes());
          protectionGroup.setSource(pureProtectionGroup.getSource());
          List<Target> targets = new ArrayList<>();
          for (PureArrayTarget pureArrayTarget : pureProtectionGroup.getTargets()) {
            targets.add(new Target(pureArrayTarget.getArrayName(),
                    pureArrayTarget.isReplicationAllowed().booleanValue()));
          }
          protectionGroup.setTargets(targets);
          // The remote wrapper holds the inner group and copies its volume, host and host group
          // lists. It is keyed by group name, which
          // connectLocalProtectionGroupToRemoteProtectionGroup matches against local groups.
          RemoteProtectionGroup remoteProtectionGroup = new RemoteProtectionGroup();
          remoteProtectionGroup.setProtectionGroup(protectionGroup);
          remoteProtectionGroup.setReplicationStatus(snapshotReplicationStatuses);
          remoteProtectionGroup.setVolumes(protectionGroup.getVolumes());
          remoteProtectionGroup.setHosts(protectionGroup.getHosts());
          remoteProtectionGroup.setHostGroups(protectionGroup.getHGroups());
          remoteProtectionGroup.setTag(RELATED_TO_VSPHERE_TAG, true);
          remoteProtectionGroupMap.put(protectionGroup.getName(), remoteProtectionGroup);
        }
      }
    } else {
      logger.info("Collection of remote protection group resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return remoteProtectionGroupMap;
  }

  /**
   * Returns an empty map, without any request, when the protocol endpoint switch is off. Endpoints
   * are keyed by volume name, which the LUN and VM matching steps compare with connection volume
   * names.
   */
  private Map<String, ProtocolEndpoint> createProtocolEndpoints() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "protocol endpoints");
    if (!FlashArrayInstanceResourceKeyBuilder.getIncludeProtocolEndpoint(adapterInstResource.getResourceKey())) {
      return new HashMap<>();
    }
    List<PureVolume> volumes = restClient.volumes().listProtocolEndpointVolumes();
    Map<String, ProtocolEndpoint> protocolEndpointMap = new HashMap<>();
    for (PureVolume pureVolume: volumes) {
      ProtocolEndpoint protocolEndpoint = new ProtocolEndpoint();
      protocolEndpoint.setName(pureVolume.getName());
      protocolEndpoint.setSerial(pureVolume.getSerial());
      protocolEndpoint.setSize(pureVolume.getSize().toString());
      if (pureVolume.getCreatedTimestamp() != null) {
        // Converts the creation time from milliseconds to whole seconds as text; for example,
        // 1500000000123 ms becomes "1500000000". Without a timestamp, created is not set.
        protocolEndpoint.setCreated(Long.toString(pureVolume.getCreatedTimestamp().getTime() / 1000L));
      }
      protocolEndpoint.setSource(pureVolume.getSource());
      protocolEndpoint.setTag(RELATED_TO_VSPHERE_TAG,true);
      protocolEndpointMap.put(pureVolume.getName(), protocolEndpoint);
    }
    stopwatchLogger.stop();
    return protocolEndpointMap;
  }

  /**
   * Offload targets need REST API 1.19 or later. For example, 1.18 gives an empty map and a log
   * line. Targets are keyed by name.
   */
  private Map<String, OffloadTarget> createOffloadTargets() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "offload targets");
    Map<String, OffloadTarget> offloadTargetsMap = new HashMap<>();
    if (restClient.getConfig().getApiVersion().
            compareTo(PureApiVersion.fromString("1.19")) >= 0) {
      List<com.ralrara.rest.offload.OffloadTarget> offloadTargets = restClient.offload().listOffloadTargets();
      for (com.ralrara.rest.offload.OffloadTarget pureOffloadTarget : offloadTargets) {
        OffloadTarget offloadTarget = new OffloadTarget();
        offloadTarget.setProtocol(pureOffloadTarget.getProtocol());
        offloadTarget.setName(pureOffloadTarget.getName());
        offloadTarget.setStatus(pureOffloadTarget.getStatus());
        offloadTarget.setTag(RELATED_TO_VSPHERE_TAG,true);
        offloadTargetsMap.put(offloadTarget.getName(), offloadTarget);
      }
      stopwatchLogger.stop();
    } else {
      logger.info("Offload space metrics require REST API 1.19 or greater, skipping creation.");
    }
    return offloadTargetsMap;
  }

  private void connectOffloadTargetToFlashArray(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "offload targets", "FlashArray");
    FlashArrayAttributes flashArray = tree.getFlashArrayAttributes();
    if (flashArray != null) {
      flashArray.getChildren().addAll(tree.getOffloadTargets().values());
    }
    stopwatchLogger.stop();
  }

  /**
   * A test-only instance returns an empty map before the switch is read. Otherwise the importer
   * receives the volumes field, so createVolumes must have run earlier in the same create() call.
   */
  private Map<String, VM> createFlashArrayVM() {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "virtual machines");
    Map<String, VM> vmMap = new HashMap<>();
    if (VSphereDataImporter.isTestOnlyInstance(adapterInstResource)) {
      logger.warn("TEST ONLY: vVol virtual machines resources collection has been disabled."
              + " Skipping collection. This should never happen in a production environment.");
      return vmMap;
    }
    if (FlashArrayInstanceResourceKeyBuilder.getIncludePureVvolVm(adapterInstResource.getResourceKey())) {
      vmMap = VSphereDataImporter.importVVolVM(logger, volumes);
      vmMap.values().forEach(vm -> {
          vm.setTag(RELATED_TO_VSPHERE_TAG, true);
      });
    } else {
      logger.info("Collection of Pure Storage vVol virtual machines resources has been disabled. Skipping collection.");
    }
    stopwatchLogger.stop();
    return vmMap;
  }

  /**
   * Every imported VM becomes a direct child of the array, as well as of the vVol VMs folder
   * later.
   */
  private void connectVMToArray(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "virtual machines", "FlashArray");
    tree.getFlashArrayAttributes().getChildren().addAll(tree.getPureVMs().values());
    stopwatchLogger.stop();
  }

  /**
   * Each VM name has every non-alphanumeric character replaced with "-" before the containment
   * test. For example, "web_01 a" becomes "web-01-a", which matches a group named
   * "vvol-web-01-a-vg". Only the first match in the map's iteration order is linked to each VM.
   */
  private void connectVVolGrpToFlasharrayVM(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "volume groups", "virtual machines");
    for (VM arrayVM : tree.getPureVMs().values()) {
      for (VolumeGroup volumeGroup: tree.getVolumeGroups().values()) {
        String vmName = arrayVM.getVmName();
        String regex = "[^0-9a-zA-Z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(vmName);
        vmName = matcher.replaceAll("-");
        if (volumeGroup.getName().contains(vmName)) {
            arrayVM.getChildren().add(volumeGroup);
            break;
        }
      }
    }
    stopwatchLogger.stop();
  }

  // Adds the connected hosts, host groups and protection groups as children of each virtual volume of a vVol VM
  private void connectVVolChildrenToVVol(final FlashArrayTree tree) {
    StopwatchLogger stopwatchLogger = new StopwatchLogger(logger, "hosts, host groups, and protection groups", "virtual volumes");
    // memoized connections
    Memoizer<List<PureVolumeConnection>> volConnectionMemoizer = new Memoizer<>(() -> restClient.volumes().getVolumeConnection());
    for (VM vm: tree.getPureVMs().values()) {
      for (PureObject object: vm.getChildren()) {
        if (object instanceof VolumeGroup) {
          for (PureObject volume: object.getChildren()) {
            // The cast relies on volume group children being volumes, which is what
            // connectVolumeGroupToVolume adds.
            Volume vol = (Volume) volume;
            List<PureVolumeConnection> volConnection = volConnectionMemoizer.get();
            for (PureVolumeConnection conn: volConnection) {
              if (conn.getVolumeName().equals(vol.getName())) {
                if (conn.getHost() != null && !conn.getHost().isEmpty()) {
                  // The host and host group are looked up by the names on each connection to this
                  // volume. The result is added as a child of the volume, turning the usual parent
                  // and child direction around for vVols.
                  vol.getChildren().add(tree.getHosts().get(conn.getHost()));
                  logger.debug("Adding host " + conn.getHost() + " as child of virtual volume " + vol.getName());
                }
                if (conn.getHostGroupName() != null && !conn.getHostGroupName().isEmpty()) {
                  vol.getChildren().add(tree.getHostGroups().get(conn.getHostGroupName()));
                  logger.debug("Adding host group " + conn.getHostGroupName() + " as child of virtual volume " + vol.getName());
                }
              }
            }
            // A protection group is added under the volume when the earlier protection group steps
            // already made the volume one of its children.
            for (ProtectionGroup pg: tree.getProtectionGroups().values()) {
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
