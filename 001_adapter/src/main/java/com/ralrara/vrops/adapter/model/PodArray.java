/*
 * Plain mutable holder for one array's entry inside a pod: status, array id, name, mediator
 * status, pre-election flag and frozenAt value. Unlike Pod, it does not extend PureObject and
 * builds no resource key.
 */
package com.ralrara.vrops.adapter.model;

public class PodArray {

    private String status;

    private String arrayId;

    private String name;

    private String mediatorStatus;

    private Boolean preElected;

    /**
     * The wrapper types leave preElected and frozenAt null when unset. isPreElected returns the
     * Boolean as stored, so it can be null.
     */
    private Long frozenAt;

    public PodArray() {

    }

    public PodArray(
            String status,
            String arrayId,
            String name,
            String mediatorStatus,
            Boolean preElected,
            Long frozenAt)
    {
        // The assignments run in a different order from the parameters, but each field still
        // receives its own matching argument.
        this.arrayId = arrayId;
        this.frozenAt = frozenAt;
        this.name = name;
        this.mediatorStatus = mediatorStatus;
        this.preElected = preElected;
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getArrayId() {
        return this.arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMediatorStatus() {
        return this.mediatorStatus;
    }

    public void setMediatorStatus(String mediatorStatus) {
        this.mediatorStatus = mediatorStatus;
    }

    public Boolean isPreElected() {
        return this.preElected;
    }

    public void setPreElected(Boolean preElected) {
        this.preElected = preElected;
    }

    public Long getFrozenAt() {
        return this.frozenAt;
    }

    public void setFrozenAt(Long frozenAt) {
        this.frozenAt = frozenAt;
    }

}
