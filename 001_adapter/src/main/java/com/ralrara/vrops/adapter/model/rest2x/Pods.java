/*
 * Describes one pod, the element type PodResponse wraps, with nested objects for member arrays,
 * eradication settings, failover preferences, source and space. Every field is public and starts
 * null, so callers must check before unboxing a count or reading a nested object.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class Pods {


	public Integer array_count = null;
	/**
	 * May be null or empty, and nothing here keeps its size in step with array_count.
	 */
	public List<PodArrayStatus> arrays = null;
	public Boolean destroyed = null;
	public PodEradicationConfig eradication_config = null;
	public List<FixedReference> failover_preferences = null;
	public Long footprint = null;
	public String id = null;
	public Integer link_source_count = null;
	public Integer link_target_count = null;
	public String mediator = null;
	public String mediator_version = null;
	public String name = null;
	public String promotion_status = null;
	public Long quota_limit = null;
	public String requested_promotion_state = null;
	public FixedReference source = null;
	public PodSpace space = null;
	public Long time_remaining = null;

}
