/*
 * Mutable bean for a host: iqn, wwn and nqn lists, preferred arrays, a name and a host group name,
 * filled through the constructor or setters. toResourceKey turns it into a host resource key built
 * from the name and the array id passed in.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.HostResourceKeyBuilder;

import java.util.List;

public class Host extends PureObject {

    /**
     * List fields are stored by reference in the constructor and setters, with no copy, so the
     * caller's later changes show through.
     */
    private List<String> iqn;

    private List<String> wwn;

    private List<String> preferred_array;

    private List<String> nqn;

    private String name;

    private String hgroup;

    public Host() {

    }

    public Host(
            List<String> iqn,
            List<String> wwn,
            List<String> preferred_array,
            List<String> nqn,
            String name,
            String hgroup)
    {
        this.iqn = iqn;
        this.wwn = wwn;
        this.preferred_array = preferred_array;
        this.nqn = nqn;
        this.name = name;
        this.hgroup = hgroup;
    }

    public List<String> getIqn() {
        return this.iqn;
    }

    public void setIqn(List<String> iqn) {
        this.iqn = iqn;
    }

    public List<String> getWwn() {
        return this.wwn;
    }

    public void setWwn(List<String> wwn) {
        this.wwn = wwn;
    }

    public List<String> getPreferredArray() {
        return this.preferred_array;
    }

    public void setPreferredArray(List<String> preferred_array) {
        this.preferred_array = preferred_array;
    }

    public List<String> getNqn() {
        return this.nqn;
    }

    public void setNqn(List<String> nqn) {
        this.nqn = nqn;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHGroup() {
        return this.hgroup;
    }

    public void setHGroup(String hgroup) {
        this.hgroup = hgroup;
    }

    /**
     * Only name and the caller's arrayId feed the key, and name is also the resource name. The
     * lists and hgroup do not feed it, so hosts with the same name on one array give the builder
     * identical inputs.
     */
    @Override
    public ResourceKey toResourceKey(String arrayId) {
        return new HostResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }

}
