// Stand-in for the array's REST 1.x client library: a REST API version such as 1.7 or 1.19.
package com.ralrara.rest;

/** A REST 1.x API version, ordered by major then minor number, so 1.7 < 1.17 < 1.19. */
public final class PureApiVersion implements Comparable<PureApiVersion> {

    private final int major;
    private final int minor;

    private PureApiVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static PureApiVersion fromString(String version) {
        String[] parts = version.trim().split("\\.");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a REST API version: " + version);
        }
        return new PureApiVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    @Override
    public int compareTo(PureApiVersion other) {
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
