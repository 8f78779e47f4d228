/*
 * Pairs an array's capacity, parity and nested Space usage with the time of the sample.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ArraySpace {
    public Long capacity = null;
    public String id = null;
    public String name = null;
    public Float parity = null;
    public Space space = null;
    public Long time = null;
}
