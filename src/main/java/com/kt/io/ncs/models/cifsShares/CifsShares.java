/*
 * Jackson mapping of a CIFS share listing: records holding share names and their SVMs, the
 * "_links" object and the num_records count, exposed through getters.
 */
package com.kt.io.ncs.models.cifsShares;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CifsShares {

    @JsonProperty("records")
    private List<RecordsItem> records;

    @JsonProperty("_links")
    private Links links;

    @JsonProperty("num_records")
    private int numRecords;

    public List<RecordsItem> getRecords() {
        return records;
    }

    public Links getLinks() {
        return links;
    }

    public int getNumRecords() {
        return numRecords;
    }

}
