/*
 * Gathers one FlashArrayAttributes object, maps of hosts, host groups, volumes, volume groups,
 * snapshots, protection groups, ports, pods, connections, protocol endpoints, offload targets,
 * pureVMs and file-system objects, and single folder objects. It is a plain mutable bean. The only
 * logic is for volumes and volume snapshots: setting the main map also builds a second index keyed
 * by each element's serial. Every field starts null and stays null until its setter is called, so
 * getters for parts not yet filled return null. The maps passed in are stored by reference, while
 * the serial indexes are separate HashMaps built at set time.
 */
package com.ralrara.vrops.adapter.model;

import com.google.common.collect.Maps;
import com.ralrara.vrops.adapter.model.rest2x.Directory;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryExport;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryQuota;
import com.ralrara.vrops.adapter.model.rest2x.DirectorySnapshot;
import com.ralrara.vrops.adapter.model.rest2x.FileSystem;

import java.util.Map;

public class FlashArrayTree {
    private FlashArrayAttributes flashArrayAttributes;
    private Map<String, HostGroup> hostGroups;
    private Map<String, Host> hosts;
    /**
     * Keyed however the caller keyed it. Setting it also derives volumesBySerial from its values.
     */
    private Map<String, Volume> volumesByName;
    /**
     * Rebuilt as a new HashMap each time a volume map is set. It does not follow later changes
     * made to the volumesByName map.
     */
    private Map<String, Volume> volumesBySerial;
    private Map<String, VolumeGroup> volumeGroups;
    private Map<String, VolumeSnapshot> volumeSnapshots;
    private Map<String, VolumeSnapshot> volumeSnapshotsBySerial;
    private Map<String, ProtectionGroup> protectionGroups;
    private Map<String, ProtectionGroupAndSnapshot> protectionGroupSnapshots;
    private Map<String, Port> ethPorts;
    private Map<String, Port> fcPorts;
    private Map<String, Pod> pods;
    private Map<String, RemoteProtectionGroup> remoteProtectionGroups;
    private Map<String, ArrayConnectionCommon> targetArrays;
    private Map<String, ProtocolEndpoint> protocolEndpoints;
    private Map<String, OffloadTarget> offloadTargets;
    private Map<String, VM> pureVMs;

    /**
     * File-system, directory, export, snapshot and quota maps use the rest2x model types, unlike
     * the maps above.
     */
    private Map<String, FileSystem> fileSystems;
        private Map<String, Directory> directories;
        private Map<String, DirectoryExport> directoryExports;
        private Map<String, DirectorySnapshot> directorySnapshots;
        private Map<String, DirectoryQuota> directoryQuotas;
        private HostsFolder hostsFolder;
        private ProtectionFolder protectionFolder;
        private VolumeFolder volumeFolder;
        private PodsFolder podsFolder;
        private VvolVmFolder vvolVmFolder;
        private FileSystemsFolder fileSystemsFolder;

        public FlashArrayAttributes getFlashArrayAttributes() {
        return flashArrayAttributes;
    }

    public void setFlashArrayAttributes(FlashArrayAttributes faAttributes) {
        this.flashArrayAttributes = faAttributes;
    }

    public Map<String, HostGroup> getHostGroups() {
        return hostGroups;
    }

    public void setHostGroups(Map<String, HostGroup> hostGroups) {
        this.hostGroups = hostGroups;
    }

    public Map<String, Host> getHosts() {
        return hosts;
    }

    public void setHosts(Map<String, Host> hosts) {
        this.hosts = hosts;
    }

    public Map<String, Volume> getVolumesByName() {
        return volumesByName;
    }

    /**
     * The index is built right after the name map is stored, so both come from the same input. A
     * null argument is stored, and then volumesBySerial is reset to an empty map before entrySet
     * throws NullPointerException.
     */
    public void setVolumesByName(Map<String, Volume> volumesByName) {
        this.volumesByName = volumesByName;
        setVolumesBySerial(volumesByName);
    }

    public Map<String, Volume> getVolumesBySerial() {
        return volumesBySerial;
    }

    /**
     * Calling this directly replaces only the serial index, so the index can then disagree with
     * volumesByName.
     */
    public void setVolumesBySerial(Map<String, Volume> volumesByName) {
        this.volumesBySerial = Maps.newHashMap();
        // Volumes that share a serial keep only the one seen last in the map's iteration order,
        // and a null serial becomes the HashMap's single null key. Example: {a→S, b→S} yields one
        // entry S mapped to whichever of a or b iterates second.
        for(Map.Entry<String, Volume> entry : volumesByName.entrySet()) {
            this.volumesBySerial.put(entry.getValue().getSerial(), entry.getValue());
        }
    }

    public Map<String, VolumeGroup> getVolumeGroups() {
        return volumeGroups;
    }

    public void setVolumeGroups(Map<String, VolumeGroup> volumeGroups) {
        this.volumeGroups = volumeGroups;
    }

    public Map<String, VolumeSnapshot> getVolumeSnapshots() {
        return volumeSnapshots;
    }

    /**
     * Same pattern as volumes: the serial index is rebuilt from the snapshot map's values.
     */
    public void setVolumeSnapshots(Map<String, VolumeSnapshot> volumeSnapshots) {
        this.volumeSnapshots = volumeSnapshots;
        setVolumeSnapshotsBySerial(volumeSnapshots);
    }

    public Map<String, VolumeSnapshot> getVolumeSnapshotsBySerial() {
        return volumeSnapshotsBySerial;
    }

    public void setVolumeSnapshotsBySerial(Map<String, VolumeSnapshot> volumeSnapshots) {
        this.volumeSnapshotsBySerial = Maps.newHashMap();
        // Duplicate serials follow the same last-wins rule here, and null serials share one null
        // key.
        for(Map.Entry<String, VolumeSnapshot> entry : volumeSnapshots.entrySet()) {
            this.volumeSnapshotsBySerial.put(entry.getValue().getSerial(), entry.getValue());
        }
    }

    public Map<String, ProtectionGroup> getProtectionGroups() {
        return protectionGroups;
    }

    public void setProtectionGroups(Map<String, ProtectionGroup> protectionGroups) {
        this.protectionGroups = protectionGroups;
    }

    public Map<String, ProtectionGroupAndSnapshot> getProtectionGroupSnapshots() {
        return protectionGroupSnapshots;
    }

    public void setProtectionGroupSnapshots(Map<String, ProtectionGroupAndSnapshot> protectionGroupSnapshots) {
        this.protectionGroupSnapshots = protectionGroupSnapshots;
    }

    public Map<String, Port> getEthPorts() {
        return ethPorts;
    }

    public void setEthPorts(Map<String, Port> ethPorts) {
        this.ethPorts = ethPorts;
    }

    public Map<String, Port> getFcPorts() {
        return fcPorts;
    }

    public void setFcPorts(Map<String, Port> fcPorts) {
        this.fcPorts = fcPorts;
    }

    public Map<String, Pod> getPods() {
        return pods;
    }

    public void setPods(Map<String, Pod> pods) {
        this.pods = pods;
    }

    public Map<String, RemoteProtectionGroup> getRemoteProtectionGroups() {
        return remoteProtectionGroups;
    }

    public void setRemoteProtectionGroups(Map<String, RemoteProtectionGroup> remoteProtectionGroups) {
        this.remoteProtectionGroups = remoteProtectionGroups;
    }

    public Map<String, ArrayConnectionCommon> getTargetArrays() {
        return targetArrays;
    }

    public void setTargetArrays(Map<String, ArrayConnectionCommon> targetArrays) {
        this.targetArrays = targetArrays;
    }

    public Map<String, ProtocolEndpoint> getProtocolEndpoints() {
        return this.protocolEndpoints;
    }

    public void setProtocolEndpoints(Map<String, ProtocolEndpoint> protocolEndpoints) {
        this.protocolEndpoints = protocolEndpoints;
    }

    public Map<String, OffloadTarget> getOffloadTargets() {
        return offloadTargets;
    }

    public void setOffloadTargets(Map<String, OffloadTarget> offloadTargets) {
        this.offloadTargets = offloadTargets;
    }

    public Map<String, VM> getPureVMs() {
        return pureVMs;
    }

    public void setPureVMs(Map<String, VM> pureVMs) {
        this.pureVMs = pureVMs;
    }

    public Map<String, FileSystem> getFileSystems() {
        return fileSystems;
    }

    public void setFileSystems(Map<String, FileSystem> fileSystems) {
        this.fileSystems = fileSystems;
    }

    public Map<String, Directory> getDirectories() {
        return directories;
    }

    public void setDirectories(Map<String, Directory> directories) {
        this.directories = directories;
    }

    public Map<String, DirectoryExport> getDirectoryExports() {
        return directoryExports;
    }

    public Map<String, DirectorySnapshot> getDirectorySnapshots() {
        return directorySnapshots;
    }

    public void setDirectoryExports(Map<String, DirectoryExport> directoryExports) {
        this.directoryExports = directoryExports;
    }

    public void setDirectorySnapshots(Map<String, DirectorySnapshot> directorySnapshots) {
        this.directorySnapshots = directorySnapshots;
    }

    public Map<String, DirectoryQuota> getDirectoryQuotas() {
        return directoryQuotas;
    }

    public void setDirectoryQuotas(Map<String, DirectoryQuota> directoryQuotas) {
        this.directoryQuotas = directoryQuotas;
    }

    public HostsFolder getHostsFolder() {
        return hostsFolder;
    }

    public void setHostsFolder(HostsFolder hostsFolder) {
        this.hostsFolder = hostsFolder;
    }

    public ProtectionFolder getProtectionFolder() {
        return protectionFolder;
    }

    public void setProtectionFolder(ProtectionFolder protectionFolder) {
        this.protectionFolder = protectionFolder;
    }

    public VolumeFolder getVolumeFolder() {
        return volumeFolder;
    }

    public void setVolumeFolder(VolumeFolder volumeFolder) {
        this.volumeFolder = volumeFolder;
    }

    public PodsFolder getPodsFolder() {
        return podsFolder;
    }

    public void setPodsFolder(PodsFolder podsFolder) {
        this.podsFolder = podsFolder;
    }

    public VvolVmFolder getVvolVmFolder() {
        return vvolVmFolder;
    }

    public void setVvolVmFolder(VvolVmFolder vvolVmFolder) {
        this.vvolVmFolder = vvolVmFolder;
    }

    public FileSystemsFolder getFileSystemsFolder() {
        return fileSystemsFolder;
    }

    public void setFileSystemsFolder(FileSystemsFolder fileSystemsFolder) {
        this.fileSystemsFolder = fileSystemsFolder;
    }
}
