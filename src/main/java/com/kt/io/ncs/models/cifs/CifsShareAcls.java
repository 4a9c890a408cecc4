/*
 * Jackson mapping of a CIFS share ACL listing: the record list, the "_links" object and the
 * num_records count, filled by field annotations and read through getters only.
 */
package com.kt.io.ncs.models.cifs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CifsShareAcls {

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
