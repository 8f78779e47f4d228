package com.ralrara.vrops.adapter.helper;

import java.util.function.Supplier;

/**
 * Helper class for memoizing supplier results.
 *
 * @param <T> type of the result
 */
public class Memoizer<T> {
    /**
     * Memoizes one supplier; get() returns the same result on every call.
     */
    private final Supplier<T> supplier;
    private volatile T value;
    /**
     * A separate flag rather than a null check, so a null result is also cached and the supplier
     * is not run again.
     */
    private boolean isComputed = false;

    public Memoizer(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /**
     * Synchronized so concurrent first callers run the supplier only once.
     */
    public synchronized T get() {
        if (!isComputed) {
            value = supplier.get();
            isComputed = true;
        }
        return value;
    }
}
