/*
 * Binds a JSON "records" array to a list of RecordsItem, each carrying a name and uuid.
 */
package com.kt.io.ncs.models.svm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SvmDto {

    @JsonProperty("records")
    private List<RecordsItem> records;

    public List<RecordsItem> getRecords() {
        return records;
    }

}
