/*
 * Binds a JSON "records" array to a list; without that key getRecords returns null.
 */
package com.kt.io.ncs.models.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VolumesDto {

    @JsonProperty("records")
    private List<RecordsItem> records;

    public List<RecordsItem> getRecords() {
        return records;
    }

}
