// Stand-in for the host monitoring platform's SDK: hands out the loggers adapters write to.
package com.vmware.vrops.logging;

import com.integrien.alive.common.adapter3.Logger;

/**
 * Gives each class a logger that writes to standard error.
 */
public class AdapterLoggerFactory {

    public Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }
}
