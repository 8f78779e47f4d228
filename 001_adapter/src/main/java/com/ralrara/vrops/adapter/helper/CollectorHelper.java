package com.ralrara.vrops.adapter.helper;

import com.google.common.collect.Sets;
import com.integrien.alive.common.adapter3.Relationships;
import com.integrien.alive.common.adapter3.ResourceKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public final class CollectorHelper {

    /**
     * Divides by 1024 three times, so the result is in binary gigabytes; 1073741824 bytes gives
     * 1.0. Float division keeps fractions rather than truncating.
     */
    public static float toGB(long byteValue){
        return byteValue / 1024f / 1024f / 1024f;
    }
    /**
     * 1048576 bytes gives 1.0; 1572864 gives 1.5.
     */
    public static float toMB(long byteValue){
        return byteValue / 1024f / 1024f;
    }
    /**
     * Treats the input as microseconds; 2500 gives 2.5.
     */
    public static float toMs(long microseconds){
        return microseconds / 1000f;
    }
    /**
     * The mean latency of one operation: the read and write latencies weighted by their rates; 0
     * with no operations. 100 reads/s at 200 us and 300 writes/s at 600 us give 500 us.
     */
    public static long averageLatency(long readsPerSec, long usecPerRead, long writesPerSec, long usecPerWrite) {
        long operations = readsPerSec + writesPerSec;
        return operations == 0 ? 0 : (readsPerSec * usecPerRead + writesPerSec * usecPerWrite) / operations;
    }

    /**
     * Child kinds passed as the set to clear when relationships are set.
     */
    private static Set<String> childKindsToClear = Sets.newHashSet("RalraRaAdapter");

    /**
     * Never actually returns null; a null children collection becomes an empty list.
     */
    @Nullable
    public static Relationships setRelationships(ResourceKey parent,
                                                 Collection<ResourceKey> children) {
        final Relationships relationships = new Relationships();
        relationships.setRelationships(
                parent,
                children == null ? Collections.emptyList() : children,
                childKindsToClear
        );
        return relationships;
    }

    /**
     * Adds the supplier's value to the list unless it is null or the supplier
     * throws a NullPointerException.
     *
     * Some methods will throw a NPE, some methods will return null.
     */
    public static <T> void addIfNotNull(Collection<T> list, Supplier<T> supplier) {
        // The NPE is swallowed so a supplier that dereferences a missing field counts as absent,
        // while other exceptions still propagate.
        try {
            T t = supplier.get();
            if (t != null) {
                list.add(t);
            }
        } catch (NullPointerException ignored) {
        }
    }
}
