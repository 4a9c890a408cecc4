/*
 * Holds the list Jackson reads from a JSON "records" array; getRecords returns null when that key
 * is absent.
 */
package com.kt.io.ncs.models.policyMap;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PolicyMapDto {

    @JsonProperty("records")
    private List<RecordsItem> records;

    public List<RecordsItem> getRecords() {
        return records;
    }

}
