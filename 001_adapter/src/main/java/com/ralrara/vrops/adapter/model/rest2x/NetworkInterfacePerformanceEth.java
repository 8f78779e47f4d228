/*
 * Holds the Ethernet measures for one interface sample as nullable Long rates per second. There
 * are byte and packet counts in each direction and error counts split by kind, alongside
 * total_errors_per_sec.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class NetworkInterfacePerformanceEth {
    public Long other_errors_per_sec = null;
    public Long received_bytes_per_sec = null;
    public Long received_crc_errors_per_sec = null;
    public Long received_frame_errors_per_sec = null;
    public Long received_packets_per_sec = null;
    /**
     * An aggregate, stored beside the separate error kinds. Nothing in this class computes it from
     * them, so it is read as given.
     */
    public Long total_errors_per_sec = null;
    public Long transmitted_bytes_per_sec = null;
    public Long transmitted_carrier_errors_per_sec = null;
    public Long transmitted_dropped_errors_per_sec = null;
    public Long transmitted_packets_per_sec = null;

    @Override
    public String toString() {
        // Prints every field in declaration order; a null value prints as null, not as zero.
        return "NetworkInterfacePerformanceEth{" +
                "other_errors_per_sec=" + other_errors_per_sec +
                ", received_bytes_per_sec=" + received_bytes_per_sec +
                ", received_crc_errors_per_sec=" + received_crc_errors_per_sec +
                ", received_frame_errors_per_sec=" + received_frame_errors_per_sec +
                ", received_packets_per_sec=" + received_packets_per_sec +
                ", total_errors_per_sec=" + total_errors_per_sec +
                ", transmitted_bytes_per_sec=" + transmitted_bytes_per_sec +
                ", transmitted_carrier_errors_per_sec=" + transmitted_carrier_errors_per_sec +
                ", transmitted_dropped_errors_per_sec=" + transmitted_dropped_errors_per_sec +
                ", transmitted_packets_per_sec=" + transmitted_packets_per_sec +
                '}';
    }
}
