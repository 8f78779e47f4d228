// Stand-in for the host monitoring platform's SDK: an adapter logger.
package com.integrien.alive.common.adapter3;

/**
 * Writes one line per message to standard error. Debug messages are written only when the system
 * property ADAPTER_DEBUG is "true".
 */
public class Logger {
    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    public boolean isDebugEnabled() {
        return Boolean.getBoolean("ADAPTER_DEBUG");
    }

    public void debug(Object message) {
        if (isDebugEnabled()) {
            write("DEBUG", message, null);
        }
    }

    public void info(Object message) {
        write("INFO", message, null);
    }

    public void warn(Object message) {
        write("WARN", message, null);
    }

    public void warn(Object message, Throwable t) {
        write("WARN", message, t);
    }

    public void error(Object message) {
        write("ERROR", message, null);
    }

    public void error(Object message, Throwable t) {
        write("ERROR", message, t);
    }

    private void write(String level, Object message, Throwable t) {
        System.err.println(level + " [" + name + "] " + message);
        if (t != null) {
            t.printStackTrace(System.err);
        }
    }
}
