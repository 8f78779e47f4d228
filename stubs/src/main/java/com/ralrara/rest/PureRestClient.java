// Stand-in for the array's REST 1.x client library: a signed-in client, one service per kind of object.
package com.ralrara.rest;

import com.ralrara.rest.array.PureArrayOperations;
import com.ralrara.rest.host.PureHostOperations;
import com.ralrara.rest.hostgroup.PureHostGroupOperations;
import com.ralrara.rest.message.PureMessageOperations;
import com.ralrara.rest.offload.PureOffloadOperations;
import com.ralrara.rest.pod.PurePodOperations;
import com.ralrara.rest.port.PurePortOperations;
import com.ralrara.rest.protectiongroup.PureProtectionGroupOperations;
import com.ralrara.rest.volume.PureVolumeOperations;
import com.ralrara.rest.volumegroup.PureVolumeGroupOperations;

public interface PureRestClient {

    PureArrayOperations array();

    PureMessageOperations messages();

    PureHostOperations hosts();

    PureHostGroupOperations hostGroups();

    PurePodOperations pods();

    PureVolumeOperations volumes();

    PureVolumeGroupOperations volumeGroups();

    PurePortOperations ports();

    PureProtectionGroupOperations protectionGroups();

    PureOffloadOperations offload();

    PureRestClientConfig getConfig();
}
