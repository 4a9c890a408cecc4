/*
 * Holds the "_links" object of a response, reduced to its "self" link.
 */
package com.kt.io.ncs.models.cifsShares;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Links {

    @JsonProperty("self")
    private Self self;

    public Self getSelf() {
        return self;
    }

}
