/*
 * Event payload announcing a placed volume: share name, share type and an int size, filled by
 * Jackson with unknown fields skipped. The listener uses these to create a QoS policy, passing the
 * size to it, and attach that policy to the share.
 */
package com.kt.io.ncs.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VolumePlaced {

    public static final String ONLY_ME = "headers['type']=='VolumePlaced'";

    private String shareName;
    private String shareType;
    /**
     * Passed unchanged to the QoS policy maker; stays 0 when the JSON omits it.
     */
    private int size;
    private String type = VolumePlaced.class.getSimpleName();

    public void setShareName(final String shareName) {
        this.shareName = shareName;
    }
    public void setShareType(final String shareType) {
        this.shareType = shareType;
    }
    public void setSize(final int size) {
        this.size = size;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getShareName() {
        return shareName;
    }
    public String getShareType() {
        return shareType;
    }
    public int getSize() {
        return size;
    }
    public String getType() {
        return type;
    }

}
