/*
 * One share entry in the listing: its name, the SVM it belongs to and its links. Unknown JSON
 * fields are ignored, so extra share attributes do not stop parsing.
 */
package com.kt.io.ncs.models.cifsShares;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordsItem {

    @JsonProperty("_links")
    private Links links;

    @JsonProperty("name")
    private String name;

    @JsonProperty("svm")
    private Svm svm;

    public Links getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }

    public Svm getSvm() {
        return svm;
    }

}
