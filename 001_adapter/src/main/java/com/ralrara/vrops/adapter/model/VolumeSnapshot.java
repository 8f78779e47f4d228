package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.SnapshotResourceKeyBuilder;

import java.util.Date;

/**
 * A volume snapshot; the source is the name of the snapshotted volume. Size and time remaining
 * are boxed so that null can mean the value is absent.
 */
public class VolumeSnapshot extends PureObject {

    /**
     * The name of the snapshotted volume. The snapshot itself is named "volume.suffix", or
     * "pg.suffix.volume" when a protection group snapshot took it.
     */
    private String source;
    private Date created;
    private Long size;
    private String serial;
    private Long time_remaining;
    private String name;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTimeRemaining(Long time_remaining) {
        this.time_remaining = time_remaining;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Snapshots key on serial, as volumes do; the collector reads the serial back from the key.
     */
    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The name is handed to the builder, but the identifier is the serial, so a renamed
        // snapshot keeps its key.
        return new SnapshotResourceKeyBuilder(name)
                .withSerial(serial)
                .withArrayId(arrayId)
                .build();
    }
}
