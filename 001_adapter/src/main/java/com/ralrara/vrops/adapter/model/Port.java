/*
 * Models one array port as a mutable bean whose enum type picks which identifiers build its
 * resource key. Ethernet ports use name plus iqn, and Fibre Channel ports use name plus wwn, so
 * those fields must be set before toResourceKey is called.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.ETHInterfaceResourceKeyBuilder;
import com.ralrara.vrops.adapter.helper.FCPortsResourceKeyBuilder;

public class Port extends PureObject {

    public static enum Type { ETH, FC };

    private Type type;
    /**
     * Only name with iqn or wwn feeds the key; portal and nqn are carried as data but never read
     * here.
     */
    private String name, iqn, portal, wwn, nqn;

    public Port() {
    }

    public Port(final Type type, final String name, final String iqn, final String portal, final String wwn, final String nqn) {
        this.name = name;
        this.type = type;
        this.iqn = iqn;
        this.portal = portal;
        this.wwn = wwn;
        this.nqn = nqn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIqn() {
        return iqn;
    }

    public void setIqn(String iqn) {
        this.iqn = iqn;
    }

    public String getPortal() {
        return portal;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getNqn() {
        return nqn;
    }

    public void setNqn(String nqn) {
        this.nqn = nqn;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // Switching on a null type throws NullPointerException before any case is tried.
        switch (type) {
            case ETH:
                // Ethernet ports key on name concatenated with iqn as the serial, since the ports of
                // an array can share one iqn; wwn is ignored for this type.
                return new ETHInterfaceResourceKeyBuilder(name)
                    .withSerial(name + iqn)
                    .withArrayId(arrayId)
                    .build();
            case FC:
                // FC ports put the wwn into the key name rather than a serial. For name p1 and wwn
                // w1 the key name is p1w1, and a null wwn concatenates as the text null.
                return new FCPortsResourceKeyBuilder(name)
                    .withName(name + wwn)
                    .withArrayId(arrayId)
                    .build();
        }

        // Reached only by an enum constant that has no case above, since the switch has no
        // default.
        throw new UnsupportedOperationException(String.format("Unexpected port type: %s", type));
    }
}
