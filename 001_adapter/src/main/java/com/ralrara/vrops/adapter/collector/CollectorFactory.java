package com.ralrara.vrops.adapter.collector;

import java.util.Collection;

/**
 * Creates the collectors of an adapter instance, one per resource kind.
 */
public interface CollectorFactory {

    /**
     * Which kinds are included may depend on the array's REST API version.
     */
    Collection<Collector> create();

}
