package com.ralrara.vrops.adapter.util;

import com.google.common.base.Strings;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import java.nio.file.Paths;
import java.util.Objects;

/**
 * Loads the adapter's describe.xml, and reads the names the array gives to objects inside pods and
 * protection group snapshots.
 */
public class RalraRaAdapterNameUtil {
    private static final String FALLBACK_ADAPTER_HOME = "/usr/lib/vmware-vcops/user/plugins/inbound";
    private static final String DESCRIBE_XML = "describe.xml";
    private static final String POD_SEPARATOR = "::";

    private final Logger logger;

    public RalraRaAdapterNameUtil(AdapterLoggerFactory loggerFactory) {
        logger = loggerFactory.getLogger(RalraRaAdapterNameUtil.class);
    }

    /**
     * Loads ADAPTER_HOME/RalraRaAdapter/conf/describe.xml; null when it cannot be loaded.
     */
    public AdapterDescribe createAdapterDescribe() {
        // An unset or empty ADAPTER_HOME falls back to the host's standard inbound plugins folder.
        final String adapterHome = Strings.isNullOrEmpty(System.getProperty("ADAPTER_HOME")) ?
                FALLBACK_ADAPTER_HOME : System.getProperty("ADAPTER_HOME");
        // With ADAPTER_HOME=home this is home/RalraRaAdapter/conf/describe.xml.
        String path = Paths.get(adapterHome, "RalraRaAdapter", "conf", DESCRIBE_XML).toString();
        AdapterDescribe describe = AdapterDescribe.make(path);
        // AdapterDescribe.make gives null on failure rather than throwing, so callers must handle
        // a null describe.
        if (describe == null) {
            logger.error("Unable to load adapter describe from " + path);
        } else {
            logger.debug("Successfully loaded RalraRaAdapter describe");
        }
        return describe;
    }

    /**
     * A volume in a pod is named "pod::volume".
     *
     * @return the pod name, or null when the volume is not in a pod
     */
    public static String getPodName(String volumeName) {
        // Splits at the first separator: "pod1::vol-1" gives "pod1". A null name throws.
        int separator = volumeName.indexOf(POD_SEPARATOR);
        return separator < 0 ? null : volumeName.substring(0, separator);
    }

    /**
     * A volume snapshot taken by a protection group snapshot "pg.suffix" is named
     * "pg.suffix.volume", while other volume snapshots are named "volume.suffix".
     *
     * @return the protection group snapshot name, or null when the volume snapshot does not belong
     *         to one
     */
    public static String getPgSnapshot(String volumeSnapshotName) {
        int last = volumeSnapshotName.lastIndexOf('.');
        // With fewer than two dots there is no group snapshot: "vol.1" gives null.
        // "pod1::pg1.daily1.pod1::vol-ds2" gives "pod1::pg1.daily1".
        if (last < 0 || volumeSnapshotName.indexOf('.') == last) {
            return null;
        }
        return volumeSnapshotName.substring(0, last);
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equals(String name, String otherName) {
        return Objects.equals(name, otherName);
    }

    /**
     * Null-safe; a null name contains nothing.
     */
    public static boolean contains(String name, String part) {
        // part must not be null, since String.contains throws on it.
        return name != null && name.contains(part);
    }
}
