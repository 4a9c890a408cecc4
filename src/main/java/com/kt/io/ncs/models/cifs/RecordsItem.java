/*
 * One ACL entry from that listing: the user or group it names, its type and its links. Unknown
 * JSON fields are ignored, so extra attributes in a record do not stop parsing.
 */
package com.kt.io.ncs.models.cifs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordsItem {

    @JsonProperty("_links")
    private Links links;

    @JsonProperty("type")
    private String type;

    @JsonProperty("user_or_group")
    private String userOrGroup;

    public Links getLinks() {
        return links;
    }

    public String getType() {
        return type;
    }

    public String getUserOrGroup() {
        return userOrGroup;
    }

}
