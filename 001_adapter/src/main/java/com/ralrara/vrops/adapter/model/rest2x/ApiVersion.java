/*
 * Chooses which API version to use from a list of version strings. getLatestVersion keeps the
 * entries that match the major.minor pattern, drops any above LATEST_SUPPORTED_API_VERSION through
 * isVersionLessThanOrEqualTo, and returns the highest of the rest.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class ApiVersion {

    public List<String> version;

    static final Pattern DIGIT_ONLY_VERSION_PATTERN = Pattern.compile("[0-9]+.[0-9]+");

    /**
     * Upper bound for the result of getLatestVersion: any offered version above it is ignored,
     * even when it is the newest in the list.
     */
    static final String LATEST_SUPPORTED_API_VERSION = "2.37";

    /**
     * Package-private, so code outside this package cannot create an instance with new.
     */
    ApiVersion() {}

    /**
     * Ranks versions by integer major and then integer minor, not by string order. Given 1.0, 2.2,
     * 2.10 and 2.40, it drops 2.40 (above 2.37) and returns 2.10, because 10 > 2. If no entry
     * passes both filters, get() throws NoSuchElementException.
     */
    public String getLatestVersion() {
        return version.stream()
                .filter(v -> DIGIT_ONLY_VERSION_PATTERN.matcher(v).matches())
                .filter(v -> ApiVersion.isVersionLessThanOrEqualTo(v, LATEST_SUPPORTED_API_VERSION))
                .max(Comparator.comparing((String v) -> Integer.parseInt(v.split("\\.")[0]))
                        .thenComparing(v -> Integer.parseInt(v.split("\\.")[1])))
                .get();
    }

    /**
     * Each argument needs at least two dot-separated integer parts. For example, 2.37 against 2.37
     * gives true (37 <= 37), 3.0 gives false and 1.99 gives true.
     */
    private static boolean isVersionLessThanOrEqualTo(String version, String maxVersion) {
        String[] vParts = version.split("\\.");
        String[] maxParts = maxVersion.split("\\.");

        int major = Integer.parseInt(vParts[0]);
        int maxMajor = Integer.parseInt(maxParts[0]);
        int minor = Integer.parseInt(vParts[1]);
        int maxMinor = Integer.parseInt(maxParts[1]);

        return (major < maxMajor) || (major == maxMajor && minor <= maxMinor);
    }
}
