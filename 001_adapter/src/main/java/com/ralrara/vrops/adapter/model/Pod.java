/*
 * Mutable bean for a pod: its member arrays as PodArray entries, its source, name and failover
 * preference, its promotion status and requested state, and its link source and target counts. It
 * extends PureObject and turns itself into a pod resource key built from its name and the array id
 * passed in. No field is validated, and the constructor and setters store whatever they are given.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.PodResourceKeyBuilder;

import java.util.List;

public class Pod extends PureObject {

    /**
     * The list is held by reference. Each PodArray carries its own array id, which toResourceKey
     * does not use; the key takes the arrayId argument instead.
     */
    private List<PodArray> arrays;

    private String source;

    private String name;

    private List<String> failover_preference;

    private String promotion_status;

    private String requested_promotion_state;

    /**
     * Integer wrappers stay null when unset, so callers that unbox them into an int get
     * NullPointerException.
     */
    private Integer link_source_count;

    private Integer link_target_count;

    public Pod() {

    }

    public Pod(
            List<PodArray> arrays,
            String source,
            String name,
            List<String> failover_preference,
            String promotion_status,
            String requested_promotion_state,
            Integer link_source_count,
            Integer link_target_count)
    {
        this.arrays = arrays;
        this.source = source;
        this.name = name;
        this.failover_preference = failover_preference;
        this.promotion_status = promotion_status;
        this.requested_promotion_state = requested_promotion_state;
        this.link_source_count = link_source_count;
        this.link_target_count = link_target_count;
    }

    public List<PodArray> getArrays() {
        return this.arrays;
    }

    public void setArrays(List<PodArray> arrays) {
        this.arrays = arrays;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getFailoverPreference() {
        return this.failover_preference;
    }

    public void setFailoverPreference(List<String> failover_preference) {
        this.failover_preference = failover_preference;
    }

    public String getPromotionStatus() {
        return this.promotion_status;
    }

    public void setPromotionStatus(String promotion_status) {
        this.promotion_status = promotion_status;
    }

    public String getRequestedPromotionState() {
        return this.requested_promotion_state;
    }

    public void setRequestedPromotionState(String requested_promotion_state) {
        this.requested_promotion_state = requested_promotion_state;
    }

    public Integer getLinkSourceCount() {
        return this.link_source_count;
    }

    public void setLinkSourceCount(Integer link_source_count) {
        this.link_source_count = link_source_count;
    }

    public Integer getLinkTargetCount() {
        return this.link_target_count;
    }

    public void setLinkTargetCount(Integer link_target_count) {
        this.link_target_count = link_target_count;
    }

    /**
     * name is both the resource name and the withName value. The same pod name reported under
     * different arrays yields distinct keys only through the arrayId argument.
     */
    @Override
    public ResourceKey toResourceKey(String arrayId) {
        return new PodResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }

}
