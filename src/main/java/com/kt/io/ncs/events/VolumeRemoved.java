/*
 * Event payload announcing a removed volume, carrying share name, share type and SVM name, filled
 * through setters with unknown JSON fields skipped. The listener uses it to delete the share's QoS
 * policy and, when the SVM has no shares left, its CIFS accounts.
 */
package com.kt.io.ncs.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VolumeRemoved {

    public static final String ONLY_ME = "headers['type']=='VolumeRemoved'";

    private String shareName;
    private String shareType;
    /**
     * The listener adds the "os_" prefix before any lookup, so this holds the name without it.
     */
    private String svmName;
    private String type = VolumeRemoved.class.getSimpleName();


    public void setShareName(final String shareName) {
        this.shareName = shareName;
    }
    public void setShareType(final String shareType) {
        this.shareType = shareType;
    }
    public void setSvmName(final String svmName) {
        this.svmName = svmName;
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

    public String getSvmName() {
        return svmName;
    }

    public String getType() {
        return type;
    }

}
