/*
 * Checks that giving the tree a map of volumes keyed by name also leaves it with a map keyed by
 * each volume's serial.
 */
package com.ralrara.vrops.adapter.model;

import com.google.common.collect.ImmutableMap;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class FlashArrayTreeTest {

    @Test
    void settingVolumesByNameRebuildsTheSerialIndex() {
        Volume v1 = new Volume();
        v1.setSerial("A");
        Volume v2 = new Volume();
        v2.setSerial("B");
        FlashArrayTree tree = new FlashArrayTree();

        tree.setVolumesByName(ImmutableMap.of("v1", v1, "v2", v2));

        // Two distinct serials give two entries. assertSame, rather than assertEquals, shows that
        // the serial map holds the given objects themselves.
        assertEquals(2, tree.getVolumesBySerial().size());
        assertSame(v1, tree.getVolumesBySerial().get("A"));
        assertSame(v2, tree.getVolumesBySerial().get("B"));
    }
}
