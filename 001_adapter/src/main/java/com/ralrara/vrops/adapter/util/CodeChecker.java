package com.ralrara.vrops.adapter.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Small wrapper around a Set of HTTP codes to filter.
 * Enables you to filter adapter resource on some error codes
 * <code>(e.g. 404, 400 etc.)</code>
 * The constructor takes a String with the following rules:
 *    * is a comma-separated list of (single code or a range of codes)
 *    * single code is any positive number
 *    * range of codes is two number separated by dash
 *    * codes and ranges can be intertwined
 *    (e.g. 400-403, 419, 417-419 would create Set that contains (400, 401, 402, 403, 417, 418, 419))
 * malformed config string yields to InvalidConfigException (subclass of RuntimeException)
 */
public class CodeChecker {
    public static class InvalidConfigException extends RuntimeException {
        public InvalidConfigException(String message, Throwable cause) {
            super(message, cause);
        }

        public InvalidConfigException(String message) {
            super(message);
        }
    }

    private final Set<Long> filteredCodes;

    public Set<Long> getFilteredCodes() {
        return Collections.unmodifiableSet(this.filteredCodes);
    }

    /**
     * A code is valid when it is absent from the filtered set, so an empty config accepts every
     * code.
     */
    public boolean isValidCode(long code) {
        return !this.filteredCodes.contains(code);
    }

    public CodeChecker(String config) throws InvalidConfigException {
        if (config == null || config.isEmpty()) {
            filteredCodes = Collections.EMPTY_SET;
            return;
        }

        this.filteredCodes = new HashSet<>();
        // Only spaces and tabs are stripped, so "400 - 403" parses like "400-403"; other
        // whitespace still fails parsing.
        String configWoSpace = config.replaceAll("[ \t]", "");
        String[] intervals = configWoSpace.split(",");
        for (String interval : intervals) {
            if (interval.contains("-")) {
                // A leading minus such as "-5" splits into an empty bound and fails parsing, so
                // negative single codes are rejected.
                String[] bounds = interval.split("-");
                if (bounds.length != 2)
                    throw new InvalidConfigException(
                            String.format("Expected bottom and upper bound, both positive numbers, delimited with - sign, got %s (whole config is %s)",
                                    interval, config));
                try {
                    long bottom = Long.parseLong(bounds[0]);
                    long upper = Long.parseLong(bounds[1]);
                    // A reversed range like "403-400" adds nothing and raises no error; each code
                    // in the range is added one at a time, so a very wide range builds a very
                    // large set.
                    for (long c = bottom; c <= upper; c++) {
                        this.filteredCodes.add(c);
                    }
                } catch (NumberFormatException nfe) {
                    throw new InvalidConfigException(
                            String.format("Expected bottom and upper bound, both positive numbers, delimited with - sign, got %s (whole config is %s)",
                                    interval, config));
                }
            } else {
                try {
                    // Duplicates across entries collapse in the set, e.g. "417-419, 419" yields
                    // three codes.
                    filteredCodes.add(Long.parseLong(interval));
                } catch (NumberFormatException nfe) {
                    throw new InvalidConfigException(
                            String.format("Could not parse %s as a number (whole config was %s)",
                                    interval, config), nfe);
                }
            }
        }
    }

}
