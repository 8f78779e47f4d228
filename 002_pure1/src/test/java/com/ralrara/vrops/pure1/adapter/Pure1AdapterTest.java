package com.ralrara.vrops.pure1.adapter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import stubs.cloud.StandInCloud;
import stubs.host.HostRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs Pure1Adapter under the host runner against the stand-in cloud service, on a copy of the sample data. A paging
 * loop that never ends fails on the timeout.
 */
@Timeout(60)
class Pure1AdapterTest {

    /**
     * A relative path, resolved against the directory the tests run in.
     */
    private static final Path SAMPLE = Paths.get("../stubs/data/pure1");
    /**
     * The key id the sample data accepts. Any other id is refused, as the failing-key test shows.
     */
    private static final String API_KEY_ID = "p1-api-key-7d3e";

    @TempDir
    static Path data;
    private static StandInCloud cloud;
    /**
     * A field of the test instance, so each test starts with empty output. Tests that discover
     * first still reset it before collecting.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeAll
    static void startCloud() throws IOException {
        // The files are copied so that a test can rewrite arrays.json without changing the sample.
        // private_key.pem stays in the sample directory and is referred to by path.
        for (String file : new String[] {"api_key.json", "public_key.pem", "arrays.json", "metrics.json", "alerts.json"}) {
            Files.copy(SAMPLE.resolve(file), data.resolve(file));
        }
        cloud = StandInCloud.start(data);
    }

    @AfterEach
    void restoreArrays() throws IOException {
        // REPLACE_EXISTING is needed because the file exists. Without this step, the one-array
        // list written by the discover test would carry over into later tests.
        Files.copy(SAMPLE.resolve("arrays.json"), data.resolve("arrays.json"), StandardCopyOption.REPLACE_EXISTING);
    }

    @AfterAll
    static void stopCloud() {
        cloud.stop();
    }

    private HostRunner runner(String apiKeyId) {
        Properties props = new Properties();
        props.setProperty("P1_URL", "https://127.0.0.1:" + cloud.port());
        // 75 minus 45 gives the 30-minute window the collect test counts points in.
        props.setProperty("LOOKBACK_MIN_START", "75");
        props.setProperty("LOOKBACK_MIN_END", "45");
        props.setProperty("CREDENTIAL_KIND", "P1_CREDENTIALS");
        props.setProperty("credential.API_KEY_ID", apiKeyId);
        props.setProperty("credential.PRIVATE_KEY", "@" + SAMPLE.resolve("private_key.pem"));
        props.setProperty("CERTIFICATES", "stand-in");
        props.setProperty("ADAPTER_HOME", "home");
        return new HostRunner(Pure1Adapter.class.getName(), props, new PrintStream(output, true), cloud.certificate());
    }

    private List<String> lines(String prefix) {
        // Sorting makes the assertions independent of the order the adapter reports in.
        return output.toString().lines().filter(line -> line.startsWith(prefix)).sorted().collect(Collectors.toList());
    }

    @Test
    void testPassesWithTheApiKey() {
        assertTrue(runner(API_KEY_ID).test());
    }

    @Test
    void testFailsWithAnotherApiKeyIdAndSaysWhy() {
        assertFalse(runner("p1-api-key-other").test());
        // The output is passed as the message, so a failure shows everything printed.
        assertTrue(output.toString().contains("Unknown API key id: p1-api-key-other"), output.toString());
    }

    @Test
    void discoverFindsTheArraysAndALaterCycleSetsAGoneOneNotExisting() throws IOException {
        HostRunner runner = runner(API_KEY_ID);
        runner.discover();
        assertEquals(List.of("resource: FlashArray \"array-east\" {Id=a1f0c6e2-east, Name=array-east}",
                "resource: FlashArray \"array-west\" {Id=b27d91c4-west, Name=array-west}"), lines("resource: "));
        assertEquals(List.of("relationship: Pure1AdapterInstance \"Pure1Adapter\" -> FlashArray \"array-east\"",
                "relationship: Pure1AdapterInstance \"Pure1Adapter\" -> FlashArray \"array-west\""), lines("relationship: "));

        // Only array-east is left. The next collect must mark array-west NOTEXIST and report no
        // metrics for it.
        Files.writeString(data.resolve("arrays.json"), "[{\"id\": \"a1f0c6e2-east\", \"name\": \"array-east\"}]");
        // Reset so that lines() sees only the collect cycle.
        output.reset();
        runner.collect();
        assertEquals(List.of("state: FlashArray \"array-west\" NOTEXIST"), lines("state: "));
        assertEquals(List.of(), lines("metric: FlashArray \"array-west\""));
    }

    /**
     * Each metric's two series come on two pages. Only the points inside the window at the metric's resolution count:
     * the last 30 minutes up to 45 minutes ago, or for a daily metric the day up to 45 minutes ago.
     */
    @Test
    void collectReadsEachArraysMetricsInTheirWindowFromBothPages() {
        HostRunner runner = runner(API_KEY_ID);
        runner.discover();
        output.reset();
        runner.collect();
        // array-east has three load points and two latency points in its window, and array-west
        // one of each. The lines are sorted as text, so repeated names are ordered by value, for
        // example "25.0" before "37.0".
        assertEquals(List.of(
                "metric: FlashArray \"array-east\" Data reduction = 4.2",
                "metric: FlashArray \"array-east\" Load Metric = 25.0",
                "metric: FlashArray \"array-east\" Load Metric = 37.0",
                "metric: FlashArray \"array-east\" Load Metric = 40.0",
                "metric: FlashArray \"array-east\" Read|Latency = 480.0",
                "metric: FlashArray \"array-east\" Read|Latency = 520.0",
                "metric: FlashArray \"array-east\" Total capacity = 10240.0",
                "metric: FlashArray \"array-east\" Write|IOPS = 1500.0",
                "metric: FlashArray \"array-west\" Data reduction = 3.1",
                "metric: FlashArray \"array-west\" Load Metric = 10.0",
                "metric: FlashArray \"array-west\" Read|Latency = 1250.0",
                "metric: FlashArray \"array-west\" Total capacity = 5120.0",
                "metric: FlashArray \"array-west\" Write|IOPS = 800.0"), lines("metric: "));
    }

    @Test
    void collectReportsOpenAlertsOnTheirArrays() {
        HostRunner runner = runner(API_KEY_ID);
        runner.discover();
        output.reset();
        runner.collect();
        // The text between the resource and the alert code is not asserted, so only the start and
        // end of each line are checked.
        List<String> events = lines("event: ");
        assertEquals(2, events.size(), events.toString());
        // Sorting puts array-east first, so events.get(0) is its alert.
        assertTrue(events.get(0).startsWith("event: FlashArray \"array-east\" ") && events.get(0).endsWith(" [FA:21] Controller CT0 temperature high"), events.toString());
        assertTrue(events.get(1).startsWith("event: FlashArray \"array-west\" ") && events.get(1).endsWith(" [FA:64] Capacity above 80 percent"), events.toString());
    }
}
