/*
 * Runs the adapter's REST 2.x path against an array served from the sample data and checks the
 * printed lines: sign-in with a password or an API client key, discovery of every resource kind,
 * metrics and properties derived from the data, alerts with ignored codes, relationships, and how
 * a second collection handles changed data. One array and one full run are shared by the tests
 * that only read; tests that change data copy it into a temporary folder and start their own array
 * on the copy. properties reloads the file for each caller, so one test's settings never reach
 * another.
 */
package com.ralrara.vrops.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.array.StandInArray;
import stubs.host.HostRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RalraRaAdapter on its REST 2.x path, run by the host runner against the stand-in array with the sample data
 * (stubs/data/array-rest2x) and properties (stubs/ralrara-rest2x.properties).
 */
class Rest2xAdapterTest {

    private static final Path DATA = Paths.get("../stubs/data/array-rest2x");
    /**
     * The identifier every key of this array's resources carries, as it appears in the expected
     * resource lines.
     */
    private static final String ARRAY_ID = "ArrayId=9d2b7a4e-1c3f-4e5a-8b6d-0a1b2c3d4e5f";
    /**
     * How the adapter instance appears in output lines; its metrics, properties and events are
     * matched against it.
     */
    private static final String INSTANCE = "FlashArrayInstance \"RalraRaAdapter\"";

    private static StandInArray array;
    /** The output of all the runner's steps with the sample properties. */
    private static List<String> run;

    /**
     * Shared run of all steps with the file's properties; tests that compare its lines must not
     * change the array's data.
     */
    @BeforeAll
    static void runAll() throws IOException {
        array = StandInArray.start(DATA);
        run = run(array, properties(), HostRunner::runAll);
    }

    @AfterAll
    static void stop() {
        array.stop();
    }

    @Test
    void testPassesAndFailsWithAWrongPasswordOrNoTrustedCertificate() throws IOException {
        assertTrue(run.contains("test: passed"), String.join("\n", run));

        // Each variant gets fresh properties, so the wrong password does not carry over into the
        // certificate case.
        Properties wrongPassword = properties();
        wrongPassword.setProperty("credential.PURITY_PASSWORD", "wrong");
        // Only the test step runs, and its outcome is read from the second output line.
        assertTrue(run(array, wrongPassword, HostRunner::test).get(1).matches(
                "test: failed: POST .* answered 401: .*Invalid username or password.*"));

        Properties noCertificate = properties();
        // With the certificate list emptied, the test step must fail with the message below.
        noCertificate.setProperty("CERTIFICATES", "");
        assertEquals("test: failed: No trusted certificates available", run(array, noCertificate, HostRunner::test).get(1));
    }

    @Test
    void apiClientSignsInWithItsSignedTokenOnly(@TempDir Path folder) throws IOException, GeneralSecurityException {
        // Two RSA key pairs: the client's public key is registered with the array, while the other
        // pair is never registered and its key must be refused.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair client = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        Path data = copy(folder);
        Files.writeString(data.resolve("client.pem"), pem("PUBLIC KEY", client.getPublic().getEncoded()));
        // The copy's credentials.json gets a new api_clients entry with client id, key id, issuer
        // and the public key file name, written before the array is started on the copy.
        ObjectNode credentials = (ObjectNode) new ObjectMapper().readTree(data.resolve("credentials.json").toFile());
        ((ArrayNode) credentials.get("api_clients")).addObject().put("client_id", "client-1").put("key_id", "key-1")
                .put("issuer", "monitoring").put("public_key", "client.pem");
        new ObjectMapper().writeValue(data.resolve("credentials.json").toFile(), credentials);
        // The private keys go beside the copied data folder, not inside it, and reach the adapter
        // as a path after an "@".
        Files.writeString(folder.resolve("client-private.pem"), pem("PRIVATE KEY", client.getPrivate().getEncoded()));
        Files.writeString(folder.resolve("other-private.pem"), pem("PRIVATE KEY", other.getPrivate().getEncoded()));

        Properties props = properties();
        // Switches sign-in to the API client kind; the key id, client id and issuer must match the
        // entry added to credentials.json.
        props.setProperty("CREDENTIAL_KIND", "API_CLIENT");
        props.setProperty("credential.PURITY_KEY_ID", "key-1");
        props.setProperty("credential.PURITY_CLIENT_ID", "client-1");
        props.setProperty("credential.PURITY_CLIENT_ISSUER", "monitoring");
        props.setProperty("credential.PURITY_PRIVATE_KEY", "@" + folder.resolve("client-private.pem"));
        StandInArray apiClientArray = StandInArray.start(data);
        // finally stops this test's array even when an assertion fails.
        try {
            List<String> signedIn = run(apiClientArray, props, runner -> {
                runner.test();
                runner.discover();
            });
            assertEquals("test: passed", signedIn.get(1));
            assertTrue(signedIn.contains("resource: Pod \"pod1\" {Name=pod1, " + ARRAY_ID + "}"));

            // Same ids and issuer, but signed with the unregistered key, so the array answers 401.
            props.setProperty("credential.PURITY_PRIVATE_KEY", "@" + folder.resolve("other-private.pem"));
            String refused = run(apiClientArray, props, HostRunner::test).get(1);
            assertTrue(refused.startsWith("test: failed: 401 Unauthorized"), refused);
        } finally {
            apiClientArray.stop();
        }
    }

    @Test
    void discoversEveryKindTheArrayHolds() {
        for (String kind : Arrays.asList("Host", "HostGroup", "HostsFolder", "Volume", "VolumeGroup", "VolumeFolder",
                "Snapshot", "Pod", "PodsFolder", "ProtectionGroup", "ProtectionGroupSnapshot", "ProtectionFolder",
                "TargetArray", "OffloadTarget", "ETHInterface", "FCPorts", "VvolVmFolder", "FileSystemsFolder",
                "FileSystem", "Directory", "DirectorySnapshot")) {
            // Each kind must appear at least once as a resource line; the kind is the failure
            // message, naming the one that is missing.
            assertTrue(run.stream().anyMatch(line -> line.startsWith("resource: " + kind + " \"")), kind);
        }
        // Volumes are keyed on serial, not on name.
        assertTrue(run.contains("resource: Volume \"vol-ds1\" {Serial=A1B2C3D4E5F6000000000001, " + ARRAY_ID + "}"));
        // the two iSCSI ports share the array's IQN
        assertTrue(run.stream().anyMatch(line -> line.startsWith("resource: ETHInterface \"CT0.ETH2\" ")));
        assertTrue(run.stream().anyMatch(line -> line.startsWith("resource: ETHInterface \"CT0.ETH3\" ")));
    }

    @Test
    void collectsMetricsFromTheData() {
        // used: 2560 of 10240 GB; 1000 + 500 IOs per second; the two ETH interfaces receive 2000000 + 3000000 bytes
        assertTrue(run.contains("metric: " + INSTANCE + " Capacity|Used_Percent = 25.0"));
        // IOPS sums the two rates, 1000 + 500 = 1500, and used percent is 2560 / 10240 × 100 = 25.
        assertTrue(run.contains("metric: " + INSTANCE + " Performance|Total_Io_Operations|Average_IOPS = 1500.0"));
        assertTrue(run.contains("metric: " + INSTANCE
                + " Performance|Total_Io_Operations|Network_Interfaces|ETH|Received_Bytes_Per_Sec = 5000000.0"));
        assertTrue(run.contains("property: " + INSTANCE + " Replication|Connected_Array = array2"));
        // 1024 GB provisioned, 320 GB physical, a quarter of the provisioned space written
        assertTrue(run.contains("metric: Volume \"vol-ds1\" Capacity|Free_Space = 704.0"));
        // A quarter of 1024 GB is 256 GB, and the free space above is 1024 − 320 = 704 GB; below,
        // 64 / 320 = 0.2, and the latency is the IO-weighted mean, (300 × 500 + 100 × 1000) / 400
        // = 625 us, reported as 0.625.
        assertTrue(run.contains("metric: Volume \"vol-ds1\" Capacity|Host_Written = 256.0"));
        // 64 GB of snapshots in 320 GB physical
        assertEquals(0.2, metric(run, "metric: Volume \"vol-ds1\" Capacity|Snapshot_To_Total_Physical_Space"), 1e-6);
        // 300 reads/s at 500 us and 100 writes/s at 1000 us
        assertTrue(run.contains("metric: HostGroup \"esx-cluster\" Performance|Total_Io_Operations|Average_Latency = 0.625"));
        // IO sizes are in bytes
        assertTrue(run.contains("metric: HostGroup \"esx-cluster\" Performance|Write_Operations|Write_IO_size = 104857.0"));
        // Checked on a directory as well as a host group; the exact match makes the value's
        // rounding part of the check.
        assertTrue(run.contains("metric: Directory \"fs1:root\" Performance|Read_Operations|Read_IO_size = 104858.0"));
        // the samples of the last hour, 10 and 20 MB per second, summed and divided by 10
        assertTrue(run.contains("metric: ProtectionGroup \"pod1::pg1\" ReplicationMetric|Average_Replication_Bandwidth = 3.0"));
        // Two samples of 10 and 20 MB give 30 / 10 = 3.0 in the line above, not their mean of 15.
        assertTrue(run.contains("metric: Pod \"pod1\" Performance|Total_Io_Operations|Bytes_Per_Sec_To_Remote = 2097152.0"));
        // The offload target's repository path is reported as a property under Details.
        assertTrue(run.contains("property: OffloadTarget \"nfs-target\" Details|Repository = /offload"));
    }

    @Test
    void reportsAlertsAsEventsButTheIgnoredCodes() throws IOException {
        assertEquals(Arrays.asList(
                "event: " + INSTANCE + " ALERT_CRITICALITY_LEVEL_WARNING [Code 39*][warning] See the alert on the array for details.",
                "event: " + INSTANCE + " ALERT_CRITICALITY_LEVEL_CRITICAL [Code 61*][critical] See the alert on the array for details."),
                events(run));

        // The shared run has two events, codes 39 and 61; with codes 30-39 ignored a new full run
        // keeps only code 61.
        Properties ignoring = properties();
        ignoring.setProperty("AlertCodesIgnored", "30-39");
        assertEquals(1, events(run(array, ignoring, HostRunner::runAll)).size());
    }

    @Test
    void reportsRelationships() {
        // The instance holds the Volumes folder, which holds the volume, so volumes hang under the
        // instance through the folder.
        assertTrue(run.contains("relationship: " + INSTANCE + " -> VolumeFolder \"Volumes\""));
        assertTrue(run.contains("relationship: VolumeFolder \"Volumes\" -> Volume \"vol-ds1\""));
        assertTrue(run.contains("relationship: Host \"esx-host1\" -> Volume \"vg1/vol-app\""));
        assertTrue(run.contains("relationship: HostGroup \"esx-cluster\" -> Host \"esx-host1\""));
        assertTrue(run.contains("relationship: Pod \"pod1\" -> ProtectionGroup \"pod1::pg1\""));
        // The snapshot "pod1::pg1.daily1.pod1::vol-ds2" hangs under the group snapshot
        // "pod1::pg1.daily1", its name up to the last dot.
        assertTrue(run.contains("relationship: ProtectionGroupSnapshot \"pod1::pg1.daily1\" -> Snapshot \"pod1::pg1.daily1.pod1::vol-ds2\""));
        assertTrue(run.contains("relationship: FileSystem \"fs1\" -> Directory \"fs1:root\""));
        // LUN 496 (1f0) is a vVol of pe-01 (LUN 240, f0) and LUN 497 (1f1) one of pe-03 (LUN 241, f1); pe-02 has no
        // connection, and the volumes with LUNs up to 100 are no vVols
        assertEquals(Arrays.asList(
                "relationship: ProtocolEndpoint \"pe-01\" -> Volume \"vvol-web01-3f2a1b0c/Data-81a2b3c4\"",
                "relationship: ProtocolEndpoint \"pe-03\" -> Volume \"vvol-web01-3f2a1b0c/Swap-5d6e7f80\""),
                run.stream().filter(line -> line.startsWith("relationship: ProtocolEndpoint ")).sorted().toList());
    }

    @Test
    void aVolumeGoneAndOneRenamedAreSeenOnTheNextCollection(@TempDir Path folder) throws IOException {
        // The first entry of volumes.json is removed; after that removal get(1) is the entry that
        // was third, and it is renamed.
        List<String> second = secondCollection(folder, data -> {
            ObjectMapper mapper = new ObjectMapper();
            ArrayNode volumes = (ArrayNode) mapper.readTree(data.resolve("volumes.json").toFile());
            volumes.remove(0);
            ((ObjectNode) volumes.get(1)).put("name", "vg1/vol-web");
            mapper.writeValue(data.resolve("volumes.json").toFile(), volumes);
        });
        // The removed volume is reported as NOTEXIST; the renamed one keeps its serial in the key
        // and is reported under its new name.
        assertTrue(second.contains("state: Volume \"vol-ds1\" NOTEXIST"), String.join("\n", second));
        assertTrue(second.contains("renamed: Volume \"vg1/vol-web\" {Serial=A1B2C3D4E5F6000000000003, " + ARRAY_ID + "}"));
    }

    @Test
    void aGroupMemberMissingFromTheVolumesAndAGroupWithoutSourceLeaveTheTreeWhole(@TempDir Path folder) throws IOException {
        // Adds a volume group member whose volume is missing from volumes.json and a local
        // protection group with no source field, then starts an array on the changed copy.
        Path data = copy(folder);
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode members = (ArrayNode) mapper.readTree(data.resolve("volume-groups/volumes.json").toFile());
        ObjectNode member = members.addObject();
        member.putObject("group").put("name", "vvol-web01-3f2a1b0c");
        member.putObject("member").put("name", "vvol-web01-3f2a1b0c/Swap-gone");
        mapper.writeValue(data.resolve("volume-groups/volumes.json").toFile(), members);
        ArrayNode groups = (ArrayNode) mapper.readTree(data.resolve("protection-groups.json").toFile());
        groups.addObject().put("id", "pg-2").put("name", "pg-nosource").put("is_local", true).put("destroyed", false);
        mapper.writeValue(data.resolve("protection-groups.json").toFile(), groups);
        StandInArray changed = StandInArray.start(data);
        try {
            List<String> lines = run(changed, properties(), HostRunner::runAll);
            // Despite both changes, the VM still relates to its volume group and the group without
            // a source is still discovered.
            assertTrue(lines.contains("relationship: PureVVolVM \"web01\" -> VolumeGroup \"vvol-web01-3f2a1b0c\""),
                    String.join("\n", lines));
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("resource: ProtectionGroup \"pg-nosource\" ")));
        } finally {
            changed.stop();
        }
    }

    @Test
    void aCollectionThatFailsIsRetriedWithNewClients(@TempDir Path folder) throws IOException {
        // the array no longer serves the version the clients were made for
        List<String> second = secondCollection(folder,
                data -> Files.writeString(data.resolve("api_version.json"), "{\"version\": [\"1.19\", \"2.0\"]}"));
        // The second collection must show no error status and still report the capacity metric,
        // 25.0 as before.
        assertFalse(second.stream().anyMatch(line -> line.contains("RESOURCE_STATUS_ERROR")), String.join("\n", second));
        assertTrue(second.contains("metric: " + INSTANCE + " Capacity|Used_Percent = 25.0"));
    }

    /**
     * A data change that may throw IOException, which a Consumer cannot; secondCollection wraps it
     * in a RuntimeException inside the runner steps.
     */
    private interface DataChange {
        void apply(Path data) throws IOException;
    }

    /**
     * The lines of the second collection: configure, discover and collect against a copy of the sample data, then
     * collect again after the change to the copy.
     */
    private static List<String> secondCollection(Path folder, DataChange change) throws IOException {
        Path data = copy(folder);
        StandInArray changing = StandInArray.start(data);
        try {
            List<String> lines = run(changing, properties(), runner -> {
                runner.configure();
                runner.discover();
                runner.collect();
                try {
                    // Applied between the two collections while the array keeps running on the
                    // same copy.
                    change.apply(data);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                runner.collect();
            });
            // The lines from the last "== collect" on belong to the second collection; earlier
            // steps are dropped, and without such a line lastIndexOf gives −1 and subList throws.
            return lines.subList(lines.lastIndexOf("== collect"), lines.size());
        } finally {
            changing.stop();
        }
    }

    /** The value of the first line "{prefix} = {value}". */
    static double metric(List<String> lines, String prefix) {
        // Skips the prefix and the three characters " = ": "metric: X = 2.5" yields 2.5; with no
        // matching line orElseThrow fails the test.
        return Double.parseDouble(lines.stream().filter(line -> line.startsWith(prefix + " = ")).findFirst()
                .orElseThrow().substring(prefix.length() + 3));
    }

    private static List<String> events(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("event: ")).toList();
    }

    private static Properties properties() throws IOException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("../stubs/ralrara-rest2x.properties"))) {
            props.load(reader);
        }
        // The home folder is set for each run, and the inventory path from the file gets "../" in
        // front, as the file itself is read through "../".
        props.setProperty("ADAPTER_HOME", "home");
        props.setProperty("VSPHERE_INVENTORY", "../" + props.getProperty("VSPHERE_INVENTORY"));
        return props;
    }

    /** The runner's output lines for the given steps against the array. */
    private static List<String> run(StandInArray array, Properties props, Consumer<HostRunner> steps) {
        // Writes this array's address and port into the caller's properties, so properties reused
        // across runs follow the array last run.
        props.setProperty("PURITY_HOSTNAME", "127.0.0.1:" + array.port());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output goes to memory through an autoflushing UTF-8 stream, split into lines on "\n";
        // the array's certificate is handed to the runner.
        steps.accept(new HostRunner(RalraRaAdapter.class.getName(), props,
                new PrintStream(out, true, StandardCharsets.UTF_8), array.certificate()));
        return Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"));
    }

    /** A copy of the sample data in the folder, for a test that changes it. */
    private static Path copy(Path folder) throws IOException {
        // Files.walk lists DATA itself first and each folder before its contents, so the target
        // folder and every subfolder are created empty before files are copied into them.
        Path copy = folder.resolve("array");
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(DATA.relativize(file).toString()));
            }
        }
        return copy;
    }

    private static String pem(String type, byte[] encoded) {
        // The MIME encoder wraps the Base64 text at 76 characters per line, between the BEGIN and
        // END lines of the given type.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(encoded)
                + "\n-----END " + type + "-----\n";
    }
}
