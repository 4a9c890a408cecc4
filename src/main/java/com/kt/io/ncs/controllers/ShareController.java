/*
 * Exposes a GET endpoint under ncs that reports the space usage of a share, found by its type and
 * name. The share name is first turned into its id through ShareService, and the usage is then
 * fetched by that id. The return type is Object because the body is either a VolumeUsage or a
 * SimpleMessage.
 */
package com.kt.io.ncs.controllers;

import com.kt.io.ncs.services.ShareService;
import com.kt.io.ncs.views.simpleMessage.SimpleMessage;
import com.kt.io.ncs.views.volume.VolumeUsage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ncs")
public class ShareController {

    private static final Logger log = LoggerFactory.getLogger(ShareController.class);

    @Autowired
    ShareService shareService;

    @RequestMapping(value = "/share/{share_type}/{share_name}/usage", method = RequestMethod.GET)
    @ResponseBody
    public Object shareUsageGet(@PathVariable("share_type") String shareType, @PathVariable("share_name") String shareName) throws IOException {

        log.debug("This is ShareUsage-GET Module");

        String shareUuid = shareService.shareIdGetByName(shareName, shareType);
        SimpleMessage simpleMessage = new SimpleMessage();

        // An unknown share is reported in the body with the default status 200, not with an error
        // status.
        if (shareUuid == null) {
            simpleMessage.setMessage("No share found");
            return simpleMessage;
        }

        // The usage is fetched by share id rather than by name, which is why the lookup above must
        // succeed first.
        VolumeUsage volumeUsage = shareService.shareUsageInfo(shareUuid, shareType);

        log.debug("사용량 : " + volumeUsage.getUsed());
        return volumeUsage;
    }

}
