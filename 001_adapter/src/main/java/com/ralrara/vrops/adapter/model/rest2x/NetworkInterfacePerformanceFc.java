/*
 * Holds the Fibre Channel measures for one interface sample as nullable Long rates per second.
 * There are bytes and frames in each direction, link failures, signal and sync loss, CRC and
 * invalid-word counts, and a total error count.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class NetworkInterfacePerformanceFc {
    public Long received_bytes_per_sec = null;
    public Long received_crc_errors_per_sec = null;
    public Long received_frames_per_sec = null;
    public Long received_link_failures_per_sec = null;
    public Long received_loss_of_signal_per_sec = null;
    public Long received_loss_of_sync_per_sec = null;
    /**
     * An aggregate, stored beside the separate error kinds. Nothing in this class computes it from
     * them, so it is read as given.
     */
    public Long total_errors_per_sec = null;
    public Long transmitted_bytes_per_sec = null;
    public Long transmitted_frames_per_sec = null;
    public Long transmitted_invalid_words_per_sec = null;

    @Override
    public String toString() {
        // Prints every field in declaration order; a null value prints as null, not as zero.
        return "NetworkInterfacePerformanceFc{" +
                "received_bytes_per_sec=" + received_bytes_per_sec +
                ", received_crc_errors_per_sec=" + received_crc_errors_per_sec +
                ", received_frames_per_sec=" + received_frames_per_sec +
                ", received_link_failures_per_sec=" + received_link_failures_per_sec +
                ", received_loss_of_signal_per_sec=" + received_loss_of_signal_per_sec +
                ", received_loss_of_sync_per_sec=" + received_loss_of_sync_per_sec +
                ", total_errors_per_sec=" + total_errors_per_sec +
                ", transmitted_bytes_per_sec=" + transmitted_bytes_per_sec +
                ", transmitted_frames_per_sec=" + transmitted_frames_per_sec +
                ", transmitted_invalid_words_per_sec=" + transmitted_invalid_words_per_sec +
                '}';
    }
}
