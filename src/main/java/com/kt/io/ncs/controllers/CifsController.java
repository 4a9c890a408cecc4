/*
 * Exposes REST endpoints under /ncs for CIFS: creating a CIFS server on an SVM; creating,
 * changing, deleting and listing local user accounts for shares; and copying accounts onto a newly
 * made share. Each account handler turns the share name into a share id and then into its SVM name
 * through ShareService, and then drives CifsAccountService to do the work. Account creation and
 * deletion act on every share that cifsShareList returns for the named share, so a user gains or
 * loses permissions across that whole set. Results come back as a SimpleMessage, with 200 on
 * success and 400 otherwise.
 */
package com.kt.io.ncs.controllers;

import com.kt.io.ncs.services.CifsAccountService;
import com.kt.io.ncs.services.ShareService;
import com.kt.io.ncs.views.cifs.acls.Acls;
import com.kt.io.ncs.views.simpleMessage.SimpleMessage;

import java.io.IOException;
import java.util.ArrayList;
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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ncs")
public class CifsController {

    private static final Logger log = LoggerFactory.getLogger(CifsController.class);

    @Autowired
    CifsAccountService cifsAccountService;

    @Autowired
    ShareService shareService;

    @RequestMapping(value="/cifs", consumes="application/json", method= RequestMethod.POST)
    public ResponseEntity cifsShareCreate(@RequestBody Map<String,String> param) throws Exception {
        log.debug("This is /cifs Post controller");

        // A missing svm_name is not rejected here; string concatenation turns it into the text
        // "os_null".
        String svmName = "os_" + param.get("svm_name");
        String shareType = param.get("share_type");
        // Characters 3 to 10 of svmName are the first eight characters of svm_name after the "os_"
        // prefix, so "abcdefghij" gives "cifs_abcdefgh"; a svm_name shorter than eight characters
        // throws StringIndexOutOfBoundsException, which ExceptionHandlerController turns into 400.
        String cifsName = "cifs_" + svmName.substring(3,11);
        String workGroup = "WORKGROUP";

        // The create result is not read; success is decided by checking afterwards whether the
        // CIFS server now exists on the SVM.
        cifsAccountService.cifsVserverCreate(svmName, cifsName, workGroup, shareType);

        SimpleMessage simpleMessage= new SimpleMessage();

        if (cifsAccountService.cifsServerExist(svmName, shareType)) {
            simpleMessage.setMessage("Success");
            return new ResponseEntity(simpleMessage,HttpStatus.OK);
        } else{
            simpleMessage.setMessage("Fail");
            return new ResponseEntity(simpleMessage,HttpStatus.BAD_REQUEST);
        }
    }

    @RequestMapping(value="/cifs/{share_type}/account/{share_name}", consumes="application/json", method=RequestMethod.POST)
    public ResponseEntity cifsAccountCreate(@PathVariable(value="share_type") String shareType, @PathVariable(value="share_name") String shareName,@RequestBody Map<String,String> param) throws IOException, InterruptedException {
        log.debug("This is /cifs/{share_type}/account/{share_name} Post controller");

        String userId = param.get("user_id");
        String password = param.get("password");
        SimpleMessage simpleMessage= new SimpleMessage();

        // An unknown share is rejected with 400 before any lookup or user creation is done.
        if(!cifsAccountService.cifsShareExist(shareName, shareType)){
            simpleMessage.setMessage("There are no entries matching your query.");
            return new ResponseEntity(simpleMessage,HttpStatus.BAD_REQUEST);
        }
        String shareId = shareService.shareIdGetByName(shareName, shareType);
        String svmName = shareService.svmNameGetByShareId( shareId, shareType );
        String result = cifsAccountService.localUserCreate(userId, svmName, password, shareType);
        // Retry until the created user becomes visible on the SVM
        while ( !(cifsAccountService.userIdExist(svmName, userId, shareType)) && result.equals("Success") ) {
            // Each pass calls localUserCreate again and then sleeps one second; the loop ends only
            // when the user is found or a create returns something other than "Success".
            result =  cifsAccountService.localUserCreate(userId, svmName, password, shareType);
            Thread.sleep(1000);
        }

        // The message carries the last create result, so a failure text from the service reaches
        // the client as is.
        simpleMessage.setMessage(result);

        if(result.equals("Success")){
            // Grants the new user permission on every share in the list that cifsShareList returns
            // for this share, not only on the named one.
            ArrayList<String> sharesName = cifsAccountService.cifsShareList(shareName, shareType);
            int size = sharesName.size();
            for ( int index=0; index<size; index++ ){
                // shareName is reused as the loop variable; the path value is no longer needed
                // once the list has been fetched.
                shareName = sharesName.get(index);
                cifsAccountService.cifsPermissionOperator(svmName, shareName, userId, shareType);

            }

            return new ResponseEntity(simpleMessage,HttpStatus.OK);
        } else{

            return new ResponseEntity(simpleMessage,HttpStatus.BAD_REQUEST);
        }



    }


    @RequestMapping(value="/cifs/{share_type}/account/{share_name}/{user_id}", consumes="application/json", method=RequestMethod.PATCH)
    public ResponseEntity cifsAccountPasswordChange(@PathVariable(value="share_type") String shareType, @PathVariable(value="share_name") String shareName, @PathVariable(value="user_id") String userId,@RequestBody Map<String,String> param) throws IOException {
        log.debug("This is /cifs/{share_type}/account/{share_name}/{user_id} Patch controller");

        String password = param.get("password");
        SimpleMessage simpleMessage = new SimpleMessage();

        if(!cifsAccountService.cifsShareExist(shareName, shareType)){
            simpleMessage.setMessage("There are no entries matching your query.");
            return new ResponseEntity(simpleMessage,HttpStatus.BAD_REQUEST);
        }

        String shareId = shareService.shareIdGetByName(shareName, shareType);
        String svmName = shareService.svmNameGetByShareId( shareId, shareType );
        // Whatever text the service returns becomes the message, and only an exact "Success" maps
        // to 200.
        String result = cifsAccountService.localUserPasswordChange(userId, svmName, password, shareType);

        if(result.equals("Success")){
            simpleMessage.setMessage(result);
            return new ResponseEntity(simpleMessage,HttpStatus.OK);
        } else{
            simpleMessage.setMessage(result);
            return new ResponseEntity(simpleMessage,HttpStatus.BAD_REQUEST);
        }
    }

    @RequestMapping(value="/cifs/{share_type}/account/{share_name}/{user_id}", method=RequestMethod.DELETE)
    public ResponseEntity cifsAccountDelete(@PathVariable(value="share_type") String shareType, @PathVariable(value="share_name") String shareName, @PathVariable(value="user_id") String userId) throws IOException {
        log.debug("This is /cifs/{share_type}/account/{share_name}/{user_id} Delete controller");

        // No share existence check is made here, unlike the create and password endpoints.
        String shareId = shareService.shareIdGetByName(shareName, shareType);
        String svmName = shareService.svmNameGetByShareId( shareId, shareType );

        // The local user is deleted from the SVM first, and then its permission is removed from
        // each related share in the loop below.
        cifsAccountService.localUserDelete(userId, svmName , shareType);


        ArrayList<String> sharesName = cifsAccountService.cifsShareList(shareName, shareType);

        SimpleMessage simpleMessage = new SimpleMessage();
        // Preset to "Failed" so that an early return inside the loop reports failure without
        // setting the message again.
        simpleMessage.setMessage("Failed");

        int size = sharesName.size();
        for ( int index=0; index<size; index++ ){
            shareName = sharesName.get(index);
            cifsAccountService.userPermissionDelete(shareType, shareName, svmName, userId);
            Acls acls = cifsAccountService.localUserInfo(shareName, shareType);

            boolean exist = false;
            // Scans the share's ACL user ids for the deleted user; exist stays true once any entry
            // matches.
            for (String aclUserId:acls.getUserIds()){
                if(aclUserId.equals(userId)){
                    exist = true;
                }
            }

            // Returns 400 only when the user still exists on the SVM and is still in this share's
            // ACL; if either check fails, the loop moves on to the next share.
            if ( cifsAccountService.userIdExist(svmName, userId, shareType) && exist ) {
                return new ResponseEntity(simpleMessage,HttpStatus.BAD_REQUEST);
            }
        }
        // Reached when no share kept the user, which includes the case of an empty share list.
        simpleMessage.setMessage("Success");
        return new ResponseEntity(simpleMessage,HttpStatus.OK);
    }

    @RequestMapping(value="/cifs/{share_type}/account/{share_name}", method=RequestMethod.GET)
    @ResponseBody
    public Acls cifsAccountList(@PathVariable(value="share_type") String shareType, @PathVariable(value="share_name") String shareName ) throws IOException {
        log.debug("This is /cifs/{share_type}/account/{share_name} Get controller");

        // The ACL view of the named share is returned directly as the response body.
        return cifsAccountService.localUserInfo(shareName, shareType);
    }

    @RequestMapping(value="/cifs/{share_type}/share", consumes="application/json", method=RequestMethod.POST)
    @ResponseBody
    public SimpleMessage afterShareMade(@PathVariable(value="share_type") String shareType,@RequestBody Map<String,String> param) throws IOException, InterruptedException {
        log.debug("This is /cifs/{share_type}/share Post controller");

        String shareName = param.get("share_name");
        String shareId = shareService.shareIdGetByName( shareName, shareType);
        String svmName = shareService.svmNameGetByShareId( shareId, shareType );

        SimpleMessage simpleMessage = new SimpleMessage();

        // The new share is removed from the list, if present, so that only other shares can serve
        // as the source of accounts.
        ArrayList<String> shareList = cifsAccountService.cifsShareList(shareName, shareType);
        shareList.remove(shareName);

        // With no other share there are no accounts to copy, and the endpoint still returns 200
        // with this message.
        if(shareList.isEmpty()){
            simpleMessage.setMessage("No Account Exist");
            return simpleMessage;
        }
        // Copy the accounts of another existing share onto the new one
        String sampleShare = shareList.get(0);

        Acls acls = cifsAccountService.localUserInfo( sampleShare, shareType );

        // A null user id list in the source share's ACL also means there is nothing to copy.
        if(acls.getUserIds() == null){
            simpleMessage.setMessage("No Account Exist");
            return simpleMessage;
        }
        // Each user on the source share is granted permission on the new share, on the SVM
        // resolved from the new share.
        for (String s:acls.getUserIds()){
            cifsAccountService.cifsPermissionOperator(svmName, shareName, s, shareType);
        }
        simpleMessage.setMessage("Permission operation's done");
        return simpleMessage;
    }


}
