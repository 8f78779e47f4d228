/*
 * Checks the static name helpers: the pod prefix before "::", the protection group snapshot inside
 * a volume snapshot's name, and equals and contains when given null.
 */
package com.ralrara.vrops.adapter.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RalraRaAdapterNameUtilTest {

    @Test
    void podNameIsThePartBeforeTheSeparator() {
        assertEquals("pod1", RalraRaAdapterNameUtil.getPodName("pod1::vol1"));
        // A name without the separator gives null, not the whole name.
        assertNull(RalraRaAdapterNameUtil.getPodName("vol1"));
    }

    @Test
    void volumeSnapshotOfAProtectionGroupSnapshotNamesIt() {
        assertEquals("pg1.3", RalraRaAdapterNameUtil.getPgSnapshot("pg1.3.vol1"));
        // Inside a pod, the trailing volume part carries its own pod prefix, and the whole of it
        // is dropped.
        assertEquals("pod1::pg1.3", RalraRaAdapterNameUtil.getPgSnapshot("pod1::pg1.3.pod1::vol1"));
        // A volume's own snapshot name gives null.
        assertNull(RalraRaAdapterNameUtil.getPgSnapshot("vol1.snap1"));
    }

    @Test
    void comparisonsTakeANullName() {
        // A null first name gives false rather than throwing.
        assertFalse(RalraRaAdapterNameUtil.equals(null, "array1"));
        assertTrue(RalraRaAdapterNameUtil.equals("array1", "array1"));
        assertFalse(RalraRaAdapterNameUtil.contains(null, "::"));
        assertTrue(RalraRaAdapterNameUtil.contains("pod1::pg1", "::"));
    }
}
