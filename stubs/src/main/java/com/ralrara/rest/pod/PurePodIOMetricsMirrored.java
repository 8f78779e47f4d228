// Stand-in for the array's REST 1.x client library: one sample of a pod's mirrored IO performance (latencies in
// microseconds, throughput in bytes per second), as the array's JSON gives it.
package com.ralrara.rest.pod;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurePodIOMetricsMirrored {

    @JsonProperty("reads_per_sec")
    private Long readsPerSec;
    @JsonProperty("writes_per_sec")
    private Long writesPerSec;
    @JsonProperty("mirrored_writes_per_sec")
    private Long mirroredWritesPerSec;
    @JsonProperty("usec_per_read_op")
    private Long usecPerReadOp;
    @JsonProperty("usec_per_write_op")
    private Long usecPerWriteOp;
    @JsonProperty("san_usec_per_read_op")
    private Long sanUsecPerReadOp;
    @JsonProperty("san_usec_per_write_op")
    private Long sanUsecPerWriteOp;
    @JsonProperty("input_per_sec")
    private Long inputPerSec;
    @JsonProperty("output_per_sec")
    private Long outputPerSec;

    public Long getReadsPerSec() {
        return readsPerSec;
    }

    public Long getWritesPerSec() {
        return writesPerSec;
    }

    public Long getMirroredWritesPerSec() {
        return mirroredWritesPerSec;
    }

    public Long getUsecPerReadOp() {
        return usecPerReadOp;
    }

    public Long getUsecPerWriteOp() {
        return usecPerWriteOp;
    }

    public Long getSanUsecPerReadOp() {
        return sanUsecPerReadOp;
    }

    public Long getSanUsecPerWriteOp() {
        return sanUsecPerWriteOp;
    }

    public Long getInputPerSec() {
        return inputPerSec;
    }

    public Long getOutputPerSec() {
        return outputPerSec;
    }
}
