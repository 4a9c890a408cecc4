/*
 * Event payload carrying a share name and share type. Jackson fills it through the setters and
 * skips unknown JSON fields; the type field defaults to the class's simple name.
 */
package com.kt.io.ncs.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CifsAccountPermitted {

    /**
     * Spring expression tested against the message's type header, so only messages tagged with
     * this class's name reach the listener's handler for this type.
     */
    public static final String ONLY_ME = "headers['type']=='CifsAccountPermitted'";

    private String shareName;
    private String shareType;
    private String type = CifsAccountPermitted.class.getSimpleName();

    public void setShareName(final String shareName) {
        this.shareName = shareName;
    }

    public void setShareType(final String shareType) {
        this.shareType = shareType;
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
    public String getType() {
        return type;
    }


}
