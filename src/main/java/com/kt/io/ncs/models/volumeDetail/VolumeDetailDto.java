/*
 * Binds a JSON object's name and its nested svm and space objects, ignoring any other keys.
 */
package com.kt.io.ncs.models.volumeDetail;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.kt.io.ncs.models.cifsShares.Svm;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VolumeDetailDto {

    @JsonProperty("name")
    private String name;

    /**
     * Stays null when the JSON lacks this key, and the same holds for space.
     */
    @JsonProperty("svm")
    private Svm svm;

    @JsonProperty("space")
    private Space space;

    public String getName() {
        return name;
    }

    public Svm getSvm() {
        return svm;
    }

    public Space getSpace() {
        return space;
    }

}
