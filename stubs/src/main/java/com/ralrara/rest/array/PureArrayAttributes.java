// Stand-in for the array's REST 1.x client library: the array's own name, id, revision and version, as the array's
// JSON gives it.
package com.ralrara.rest.array;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PureArrayAttributes {

    @JsonProperty("name")
    private String name;
    @JsonProperty("id")
    private String id;
    @JsonProperty("revision")
    private String revision;
    @JsonProperty("version")
    private String version;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getRevision() {
        return revision;
    }

    public String getVersion() {
        return version;
    }
}
