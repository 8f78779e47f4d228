package com.ralrara.vrops.adapter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.array.StandInArray;
import stubs.host.HostRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RalraRaAdapter linking the array to the host's vSphere objects, run by the host runner against the stand-in array
 * (stubs/data/array-rest2x) and the sample vSphere inventory (stubs/data/vsphere-inventory.json).
 */
class VSphereAdapterTest {

    private static List<String> run;
    private static List<String> vSphereOnly;

    @BeforeAll
    static void runAll() throws IOException {
        run = run("false");
        vSphereOnly = run("true");
    }

    @AfterAll
    static void forgetInventory() {
        System.clearProperty("VSPHERE_INVENTORY");
    }

    @Test
    void linksTheDatastoreToItsVolumeAndCountsDeadSpaceFromItsUsedSpace() {
        // vol-ds1 (serial ...0001) backs datastore1 (naa....0001): 256 GB written by hosts, 200 GB used on the datastore
        assertTrue(run.contains("relationship: Datastore \"datastore1\" -> Volume \"vol-ds1\""));
        assertTrue(run.contains("metric: Volume \"vol-ds1\" Capacity|Dead_Space = 56.0"));
        // pod1::vol-ds2 backs no datastore: all it was written counts
        assertTrue(run.contains("metric: Volume \"pod1::vol-ds2\" Capacity|Dead_Space = 256.0"));
        assertFalse(run.contains("relationship: Datastore \"datastore1\" -> Volume \"pod1::vol-ds2\""));
    }

    @Test
    void buildsTheVVolVmWithItsVolumeGroup() {
        // web01's vVols are in volume group vvol-web01-3f2a1b0c; mgmt01 has none on the array
        assertTrue(has(run, "resource: PureVVolVM \"web01\" "));
        assertTrue(run.contains("property: PureVVolVM \"web01\" Details|HostName = esx-host1"));
        assertTrue(run.contains("property: PureVVolVM \"web01\" Details|Name = web01"));
        assertTrue(run.contains("relationship: PureVVolVM \"web01\" -> VolumeGroup \"vvol-web01-3f2a1b0c\""));
        assertTrue(run.contains("relationship: VirtualMachine \"web01\" -> VolumeGroup \"vvol-web01-3f2a1b0c\""));
        assertFalse(has(run, "resource: PureVVolVM \"mgmt01\" "));
    }

    @Test
    void keepsAllResourcesWithoutVSphereVolumesOnly() {
        assertTrue(has(run, "resource: Volume \"pod1::vol-ds2\" "));
        assertTrue(has(run, "resource: Host \"esx-host2\" "));
    }

    @Test
    void keepsOnlyVSphereRelatedResourcesWithVSphereVolumesOnly() {
        assertTrue(has(vSphereOnly, "resource: Volume \"vol-ds1\" "));
        assertTrue(has(vSphereOnly, "resource: PureVVolVM \"web01\" "));
        assertTrue(has(vSphereOnly, "resource: Host \"esx-host1\" "));
        assertFalse(has(vSphereOnly, "resource: Volume \"pod1::vol-ds2\" "));
        assertFalse(has(vSphereOnly, "resource: Host \"esx-host2\" "));
    }

    private static boolean has(List<String> lines, String prefix) {
        return lines.stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** The runner's output lines of all the steps. */
    private static List<String> run(String vSphereVolumesOnly) throws IOException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("../stubs/ralrara-rest2x.properties"))) {
            props.load(reader);
        }
        props.setProperty("ADAPTER_HOME", "home");
        props.setProperty("VSPHERE_INVENTORY", "../stubs/data/vsphere-inventory.json");
        props.setProperty("vSphereVolumesOnly", vSphereVolumesOnly);
        StandInArray array = StandInArray.start(Paths.get("../stubs/data/array-rest2x"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            props.setProperty("PURITY_HOSTNAME", "127.0.0.1:" + array.port());
            new HostRunner(RalraRaAdapter.class.getName(), props, new PrintStream(out, true, StandardCharsets.UTF_8),
                    array.certificate()).runAll();
        } finally {
            array.stop();
        }
        return Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"));
    }
}
