/*
 * Reads the size, available and used numbers of a JSON object into longs; unknown keys are
 * ignored.
 */
package com.kt.io.ncs.models.volumeDetail;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Space {

    /**
     * These are primitives, so a missing key leaves the value 0, not null.
     */
    @JsonProperty("size")
    private long size;

    @JsonProperty("available")
    private long available;

    @JsonProperty("used")
    private long used;

    public long getSize() {
        return size;
    }

    public long getAvailable() {
        return available;
    }

    public long getUsed() {
        return used;
    }

}
