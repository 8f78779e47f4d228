/*
 * Holds one network interface sample, with separate Ethernet (eth) and Fibre Channel (fc) measure
 * objects. interface_type records which kind the interface is, and toString nests the two objects'
 * own toString output.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class NetworkInterfacePerformance {
    public NetworkInterfacePerformanceEth eth = null;
    public NetworkInterfacePerformanceFc fc = null;
    public String interface_type = null;
    public String name = null;
    public Long time = null;

    @Override
    public String toString() {
        // Labels interface_type as interfaceType, so the log text differs from the field name.
        return "NetworkInterfacePerformance{" +
                "eth=" + eth +
                ", fc=" + fc +
                ", interfaceType='" + interface_type + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
