package com.ralrara.vrops.adapter.collector;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.events.EventConstants;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.FlashArrayVolumeSnapshotRest2XCollector;
import com.ralrara.vrops.adapter.collector.rest2x.HostsFolderRest2XCollector;
import com.ralrara.vrops.adapter.model.FlashArrayAlert;
import com.ralrara.vrops.adapter.model.FlashArrayAttributes;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Host;
import com.ralrara.vrops.adapter.model.HostsFolder;
import com.ralrara.vrops.adapter.model.PureRelationships;
import com.ralrara.vrops.adapter.model.VolumeSnapshot;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CollectorTest {

    private final Logger logger = new Logger("test");
    private final FlashArrayTree tree = new FlashArrayTree();

    CollectorTest() {
        FlashArrayAttributes array = new FlashArrayAttributes();
        array.setId("array-1");
        tree.setFlashArrayAttributes(array);
    }

    @Test
    void goneResourceHasNoName() {
        VolumeSnapshot kept = snapshot("vol1.a", "S1");
        VolumeSnapshot gone = snapshot("vol1.b", "S2");
        tree.setVolumeSnapshots(ImmutableMap.of("vol1.a", kept));
        Collector collector = new FlashArrayVolumeSnapshotRest2XCollector(logger);

        assertEquals("vol1.a", collector.getName(kept.toResourceKey("array-1"), tree));
        assertNull(collector.getName(gone.toResourceKey("array-1"), tree));
    }

    @Test
    void alertsOfTheArrayBecomeEvents() {
        DateTime opened = new DateTime(1_700_000_000_000L);
        tree.getFlashArrayAttributes().addAlert(new FlashArrayAlert.FlashArrayAlertBuilder().setId("7").setCode(42)
                .setOpenTime(opened).setDescription("[Code 42][warning] disk failed").setSeverity("warning").build());
        ResourceKey instance = new ResourceKey("array1", "FlashArrayInstance", "RalraRaAdapter");

        Collection<ExternalEvent> events = new FlashArrayRest2XCollector(logger, null).getEvents(instance, tree);

        assertEquals(1, events.size());
        ExternalEvent event = events.iterator().next();
        assertEquals("[Code 42][warning] disk failed", event.getMessage());
        assertEquals(opened.getMillis(), event.getTime());
        assertEquals(EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_WARNING, event.getCriticality());
    }

    @Test
    void relationshipsReachOnlyLiveChildren() {
        HostsFolder folder = new HostsFolder("Hosts");
        Host live = host("esx1");
        folder.getChildren().add(live);
        folder.getChildren().add(host("esx2"));
        folder.getChildren().add(null);
        tree.setHostsFolder(folder);
        ResourceKey folderKey = folder.toResourceKey("array-1");
        ResourceKey liveKey = live.toResourceKey("array-1");

        Set<PureRelationships> relationships = new HostsFolderRest2XCollector()
                .getRelationships(folderKey, tree, ImmutableSet.of(folderKey, liveKey), null);

        assertEquals(Collections.singleton(new PureRelationships(folderKey, Collections.singleton(liveKey))), relationships);
    }

    private static VolumeSnapshot snapshot(String name, String serial) {
        VolumeSnapshot snapshot = new VolumeSnapshot();
        snapshot.setName(name);
        snapshot.setSerial(serial);
        return snapshot;
    }

    private static Host host(String name) {
        Host host = new Host();
        host.setName(name);
        return host;
    }
}
