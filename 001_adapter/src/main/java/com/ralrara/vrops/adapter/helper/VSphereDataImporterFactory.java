/*
 * Hands each adapter instance a new VSphereDataImporter that shares the one logger given at
 * construction.
 */
package com.ralrara.vrops.adapter.helper;

import com.google.common.base.Preconditions;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.config.ResourceConfig;

public class VSphereDataImporterFactory {
    private Logger logger;

    public VSphereDataImporterFactory(Logger logger) {
        // Rejects a null logger up front with a NullPointerException.
        this.logger = Preconditions.checkNotNull(logger);
    }

    public VSphereDataImporter create(ResourceConfig adapterInstance) {
        return new VSphereDataImporter(adapterInstance, logger);
    }
}
