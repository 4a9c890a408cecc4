/*
 * Jackson copies the "name" and "uuid" keys of one JSON record into private fields, which are read
 * only through getters; other keys are skipped.
 */
package com.kt.io.ncs.models.svm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordsItem {

    @JsonProperty("name")
    private String name;

    @JsonProperty("uuid")
    private String uuid;

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

}
