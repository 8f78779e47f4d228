// Stand-in for the array's REST 1.x client library: an alert message of the array, as the array's JSON gives it.
package com.ralrara.rest.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PureMessage {

    @JsonProperty("id")
    private Long id;
    @JsonProperty("code")
    private Long code;
    @JsonProperty("current_severity")
    private String currentSeverity;
    @JsonProperty("component_name")
    private String componentName;
    @JsonProperty("actual")
    private String actual;
    @JsonProperty("expected")
    private String expected;
    @JsonProperty("opened")
    private Date openedTimestamp;

    public Long getId() {
        return id;
    }

    public Long getCode() {
        return code;
    }

    public String getCurrentSeverity() {
        return currentSeverity;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActual() {
        return actual;
    }

    public String getExpected() {
        return expected;
    }

    public Date getOpenedTimestamp() {
        return openedTimestamp;
    }
}
