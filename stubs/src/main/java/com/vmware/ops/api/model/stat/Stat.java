// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.stat;

import java.util.List;
import java.util.UUID;

/**
 * The values of one stat of one resource.
 */
public class Stat {

    private final String statKey;
    private final double[] data;

    public Stat(String statKey, double[] data) {
        this.statKey = statKey;
        this.data = data;
    }

    public double[] getData() {
        return data;
    }

    /** The stats of several resources. */
    public static class ResourcesStats {

        private final List<ResourceStats> values;

        public ResourcesStats(List<ResourceStats> values) {
            this.values = values;
        }

        public List<ResourceStats> getValues() {
            return values;
        }
    }

    /** The stats of one resource. */
    public static class ResourceStats {

        private final UUID id;
        private final StatList stats;

        public ResourceStats(UUID id, StatList stats) {
            this.id = id;
            this.stats = stats;
        }

        public UUID getId() {
            return id;
        }

        public StatList getStats() {
            return stats;
        }
    }

    /** A list of stats. */
    public static class StatList {

        private final List<Stat> statList;

        public StatList(List<Stat> statList) {
            this.statList = statList;
        }

        public List<Stat> getStatList() {
            return statList;
        }
    }
}
