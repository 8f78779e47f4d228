/*
 * Runs the adapter's REST 1.x path end to end against an array served from the sample data, and
 * checks the lines the host runner prints: test results, resources with their identifiers,
 * metrics, properties, events, relationships and status. One array and one full run are started
 * before all tests and their output is shared; the tests that need another password or a stopped
 * array make runs of their own. Each run reloads the properties file and overrides the home
 * folder, the password and the array's address and port.
 */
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RalraRaAdapter on its REST 1.x path, run by the host runner against the stand-in array with the sample REST 1.x
 * data (stubs/data/array-rest1x) and properties (stubs/ralrara-rest1x.properties).
 */
class Rest1xAdapterTest {

    private static final Path DATA = Paths.get("../stubs/data/array-rest1x");

    private static StandInArray array;
    private static List<String> run;

    /**
     * Started once for the class; every test reads the same output lines, so no test may change
     * the shared array's data.
     */
    @BeforeAll
    static void runAll() throws IOException {
        array = StandInArray.start(DATA);
        run = run(array, "monitor-1x", HostRunner::runAll);
    }

    /**
     * Stops only the shared array; an array started inside a test is stopped there.
     */
    @AfterAll
    static void stopArray() {
        array.stop();
    }

    @Test
    void testPasses() {
        assertTrue(run.contains("test: passed"), String.join("\n", run));
    }

    @Test
    void testFailsWithAWrongPassword() throws IOException {
        // Only the test step runs, against the shared array; the password "wrong" must be refused
        // with status 401 and the body in the expected line.
        List<String> failed = run(array, "wrong", HostRunner::test);

        assertTrue(failed.stream().anyMatch(line -> line.startsWith("test: failed: ")
                        && line.endsWith("answered 401: {\"msg\":\"Invalid username or password\"}")),
                String.join("\n", failed));
    }

    @Test
    void discoversWithTheRest1xCollectors() {
        assertTrue(run.contains("resource: Pod \"pod1\" {Name=pod1, ArrayId=a0000000-0000-4000-8000-00000000000a}"));
        assertTrue(run.contains("resource: ProtectionGroup \"pod1::pg-1\" "
                + "{Name=pod1::pg-1, ArrayId=a0000000-0000-4000-8000-00000000000a}"));
        assertTrue(run.contains("resource: Volume \"vg-1/vol-2\" "
                + "{Serial=A0000000000000000000A002, ArrayId=a0000000-0000-4000-8000-00000000000a}"));
    }

    @Test
    void collectsPodAndReplicationMetrics() {
        // the newest sample: 100 reads at 2000 us and 50 writes at 3000 us per second, 10 MB + 5 MB per second
        assertTrue(run.contains("metric: Pod \"pod1\" Performance|Total_Io_Operations|Average_IOPS = 150.0"));
        // The tolerance of 1e-6 admits 2.333 but not 2.3333…, so the metric is checked as a
        // three-decimal value.
        assertEquals(2.333, Rest2xAdapterTest.metric(run, "metric: Pod \"pod1\" Performance|Total_Io_Operations|Average_Latency"),
                1e-6);
        assertTrue(run.contains(
                "metric: Pod \"pod1\" Performance|Total_Io_Operations|Average_Throughput_Per_Sec = 15.0"));
        // the newest 10 samples of the last hour, 300 MB per second each, summed (past the int range) and divided by 10
        assertTrue(run.contains(
                "metric: ProtectionGroup \"pod1::pg-1\" ReplicationMetric|Average_Replication_Bandwidth = 300.0"));
        // The connected array's name is reported as a property, not a metric.
        assertTrue(run.contains("property: ProtectionGroup \"pod1::pg-1\" Replication|Connected_Array = array-b"));
    }

    @Test
    void reportsOpenMessagesAsEvents() {
        // Comparing the whole filtered list checks both open messages arrive as events on the
        // adapter instance, warning before critical, and that no other event is printed.
        assertEquals(Arrays.asList(
                "event: FlashArrayInstance \"RalraRaAdapter\" ALERT_CRITICALITY_LEVEL_WARNING [Code 42*][warning] "
                        + "See the alert on the array for details.",
                "event: FlashArrayInstance \"RalraRaAdapter\" ALERT_CRITICALITY_LEVEL_CRITICAL [Code 25*][critical] "
                        + "See the alert on the array for details."),
                run.stream().filter(line -> line.startsWith("event: ")).toList());
    }

    @Test
    void reportsRelationships() {
        assertTrue(run.contains("relationship: Host \"esx-2\" -> Volume \"vol-1\""));
        assertTrue(run.contains("relationship: HostGroup \"cluster-1\" -> Volume \"vg-1/vol-2\""));
        assertTrue(run.contains("relationship: Pod \"pod1\" -> ProtectionGroup \"pod1::pg-1\""));
        // LUN 496 (1f0) is a vVol of pe-1 (LUN 240, f0); pe-2 has no connection and no vVols
        assertTrue(run.contains("relationship: ProtocolEndpoint \"pe-1\" -> Volume \"vvol-1\""));
        // pe-2 must have no relationship at all, not merely none to vvol-1.
        assertFalse(run.stream().anyMatch(line -> line.startsWith("relationship: ProtocolEndpoint \"pe-2\" -> ")));
    }

    @Test
    void arrayOutOfReachMarksTheInstanceDown() throws IOException {
        // An array of its own, so stopping it mid-run leaves the shared array up for the other
        // tests.
        StandInArray goingArray = StandInArray.start(DATA);
        List<String> down = run(goingArray, "monitor-1x", runner -> {
            runner.configure();
            runner.discover();
            // Stopped after discovery, so only the collect step finds the array gone.
            goingArray.stop();
            runner.collect();
        });

        assertTrue(down.contains("status: FlashArrayInstance \"RalraRaAdapter\" RESOURCE_STATUS_DOWN"),
                String.join("\n", down));
    }

    /** The runner's output lines from the given steps. */
    private static List<String> run(StandInArray array, String password, Consumer<HostRunner> steps)
            throws IOException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("../stubs/ralrara-rest1x.properties"))) {
            props.load(reader);
        }
        // The file gives the other settings; the home folder, the password and the address with
        // this array's port are set for each run.
        props.setProperty("ADAPTER_HOME", "home");
        props.setProperty("credential.PURITY_PASSWORD", password);
        props.setProperty("PURITY_HOSTNAME", "127.0.0.1:" + array.port());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output goes to memory through an autoflushing UTF-8 stream and is split into lines on
        // "\n"; the array's certificate is handed to the runner.
        steps.accept(new HostRunner(RalraRaAdapter.class.getName(), props,
                new PrintStream(out, true, StandardCharsets.UTF_8), array.certificate()));
        return Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"));
    }
}
