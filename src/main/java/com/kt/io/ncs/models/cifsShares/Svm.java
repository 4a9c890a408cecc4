/*
 * The SVM object nested in a share record, giving its name, UUID and links from the "name", "uuid"
 * and "_links" JSON keys.
 */
package com.kt.io.ncs.models.cifsShares;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Svm {

    @JsonProperty("_links")
    private Links links;

    @JsonProperty("name")
    private String name;

    @JsonProperty("uuid")
    private String uuid;

    public Links getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

}
