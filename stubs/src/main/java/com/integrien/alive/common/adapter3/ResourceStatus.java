// Stand-in for the host monitoring platform's SDK: the status the host passes to onConfigure.
package com.integrien.alive.common.adapter3;

public class ResourceStatus {
}
