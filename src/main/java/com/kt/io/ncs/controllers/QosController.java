/*
 * Exposes REST endpoints under ncs to create, change, read and delete a QoS policy for a share
 * named in the request along with its type. QosPolicyService finds the policy id from the share
 * name and carries out each operation, and the ResponseEntity it returns is passed back as is.
 * Creation runs in a fixed order: find the share id and its SVM id through ShareService, build the
 * policy, look up the new policy's id, then attach it to the share's volume.
 */
package com.kt.io.ncs.controllers;

import com.kt.io.ncs.services.QosPolicyService;
import com.kt.io.ncs.services.ShareService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ncs")
public class QosController {

    private static final Logger log = LoggerFactory.getLogger(QosController.class);

    @Autowired
    ShareService shareService;

    @Autowired
    QosPolicyService qosPolicyService;

    @RequestMapping(value="/qos", consumes= "application/json", method= RequestMethod.POST)
    public ResponseEntity qosManagerPost(@RequestBody(required=false) Map<String,Object> param){

        log.debug("This is QOS-POST Module");
        String shareName = (String) param.get("share_name");
        String shareType = (String) param.get("share_type");
        log.debug("shareName :"+shareName);
        // size must arrive as a JSON integer; the cast and unboxing throw on a missing or
        // non-integer value, which ends in a 400 from the exception handler.
        int size = (Integer) param.get("size");

        String shareUuid = shareService.shareIdGetByName(shareName,shareType);
        // An unknown share stops here with 400 before any policy is created.
        if(shareUuid == null){
            return new ResponseEntity(HttpStatus.BAD_REQUEST);
        }
        String svmUuid = shareService.svmIdGetByShareId(shareUuid,shareType);

        // The policy is built from the SVM id, share name, type and size; the service's response
        // text is only logged and never checked.
        String responseMakingPolicy = qosPolicyService.policyMaker(svmUuid, shareName, shareType, size);
        log.debug(responseMakingPolicy);

        // The new policy's id is looked up again by share name, so policyMaker must have finished
        // creating it before this call.
        String policyUuid = qosPolicyService.policyIdGet(shareName, shareType);

        // Attaching the policy to the share's volume is the last step, and its response becomes
        // the endpoint's response.
        return qosPolicyService.patchQosVolume(shareUuid, policyUuid, shareType);
    }

    @RequestMapping(value="/qos", consumes= "application/json" , method=RequestMethod.PATCH)
    public ResponseEntity qosManagerPatch(@RequestBody(required=false) Map<String,Object> param){
        log.debug("This is QOS-PATCH Module");

        String shareName = (String) param.get("share_name");
        String shareType = (String) param.get("share_type");
        int  size = (Integer) param.get("size");

        String policyUuid = qosPolicyService.policyIdGet(shareName, shareType);

        // The policy is found by share name and handed the new size; policyModify produces the
        // whole response.
        return qosPolicyService.policyModify(policyUuid, shareType, size);
    }

    @RequestMapping(value="/qos/{share_type}/{share_name}", method=RequestMethod.GET)
    public ResponseEntity qosManagerGet(@PathVariable("share_type") String shareType,@PathVariable("share_name") String shareName){

        log.debug("This is QOS-GET Module");


        String policyUuid = qosPolicyService.policyIdGet(shareName, shareType);

        if (policyUuid==null){
            // A share with no policy gives 204 rather than an error status.
            return new ResponseEntity(HttpStatus.NO_CONTENT);
        }

        return qosPolicyService.policyInfo(policyUuid, shareType);
    }

    @RequestMapping(value="/qos/{share_type}/{share_name}", method=RequestMethod.DELETE)
    public ResponseEntity qosManagerDelete(@PathVariable("share_type") String shareType, @PathVariable("share_name") String shareName){

        log.debug("This is QOS-DELETE Module");

        // Delete finds the policy with policyIdGetByName, a different lookup from the policyIdGet
        // used by the other endpoints.
        String policyUuid = qosPolicyService.policyIdGetByName(shareName, shareType);

        return qosPolicyService.policyRemove(policyUuid, shareType);
    }
}
