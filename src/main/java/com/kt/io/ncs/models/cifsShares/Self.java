/*
 * Holds the href string read from a "self" link object.
 */
package com.kt.io.ncs.models.cifsShares;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Self {

    @JsonProperty("href")
    private String href;

    public String getHref() {
        return href;
    }

}
