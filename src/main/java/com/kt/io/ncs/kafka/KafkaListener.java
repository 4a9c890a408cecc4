/*
 * Consumes events from the "input" stream and turns each into calls on share, QoS policy and CIFS
 * account services. Each typed handler is selected by its event class's ONLY_ME condition on the
 * type header; a String handler with no condition accepts messages and does nothing. VolumePlaced
 * creates a QoS policy and attaches it to the volume, and QosModified changes that policy's size.
 * VolumeRemoved deletes the policy and, if its SVM has no other shares, removes all CIFS accounts.
 * CifsAccountPermitted copies the user permissions of another share onto the named share.
 */
package com.kt.io.ncs.kafka;

import com.kt.io.ncs.events.CifsAccountPermitted;
import com.kt.io.ncs.events.QosModified;
import com.kt.io.ncs.events.VolumePlaced;
import com.kt.io.ncs.events.VolumeRemoved;
import com.kt.io.ncs.services.CifsAccountService;
import com.kt.io.ncs.services.QosPolicyService;
import com.kt.io.ncs.services.ShareService;
import com.kt.io.ncs.views.cifs.acls.Acls;

import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Service;

@Service
public class KafkaListener {

  private static final Logger log = LoggerFactory.getLogger(KafkaListener.class);

  @Autowired
  ShareService shareService;

  @Autowired
  QosPolicyService qosPolicyService;

  @Autowired
  CifsAccountService cifsAccountService;

  @StreamListener(target = "input",
      condition = VolumePlaced.ONLY_ME)
  public void handle(@Payload VolumePlaced volumePlaced) throws InterruptedException {
    if (volumePlaced == null) {
      return;
    }
    log.info("[SUB] VolumePlaced : " + volumePlaced.getShareName());
    String shareName = volumePlaced.getShareName();
    String shareType = volumePlaced.getShareType();
    int size = volumePlaced.getSize();

    String shareUuid = shareService.shareIdGetByName(shareName, shareType);
    String svmUuid = shareService.svmIdGetByShareId(shareUuid, shareType);

    // 2. QoS Policy Group 만들기
    String responseMakingPolicy = qosPolicyService.policyMaker(svmUuid, shareName, shareType, size);
    System.out.println(responseMakingPolicy);
    // The policy UUID is looked up by name after creation; the maker's response is only printed.
    String policyUuid = qosPolicyService.policyIdGet(shareName, shareType);
    // 3. 공유 볼륨대상으로 QoS Policy Group 적용
    qosPolicyService.patchQosVolume(shareUuid, policyUuid, shareType);
  }

  /**
   * QosPolicy 수정에 따른 PATCH
   */

  @StreamListener(target = "input",
      condition = QosModified.ONLY_ME)
  public void handle(@Payload QosModified qosModified) {

    if (qosModified == null) {
      return;
    }
    log.info("[SUB] QosModified : " + qosModified.getShareName());
    String shareName = qosModified.getShareName();
    String shareType = qosModified.getShareType();
    int size = qosModified.getSize();

    // Policy uuid
    String policyUuid = qosPolicyService.policyIdGet(shareName, shareType);
    // The existing policy is found by share name and then given the new size from the event.
    qosPolicyService.policyModify(policyUuid, shareType, size);
  }

  /**
   * Deletes the share's QoS policy first, then lists the SVM's CIFS shares; only when no other
   * share remains are that SVM's accounts and permissions all removed.
   */
  @StreamListener(target = "input"
      , condition = VolumeRemoved.ONLY_ME)
  public void handle(@Payload VolumeRemoved volumeRemoved) throws IOException {
    if (volumeRemoved == null) {
      return;
    }
    log.info("[SUB] VolumeRemoved : " + volumeRemoved.getShareName());
    String shareName = volumeRemoved.getShareName();
    String shareType = volumeRemoved.getShareType();
    // naming convention, append os_
    // now, needs "os_{svmName}"
    String svmName = "os_" + volumeRemoved.getSvmName();

    // Stays empty unless the accounts are removed, so the debug line below logs an empty string
    // otherwise.
    String result = "";
    // 해당 share의 QoS policy를 지운다.
    String policyUuid = qosPolicyService.policyIdGetByName(shareName, shareType);
    qosPolicyService.policyRemove(policyUuid, shareType);

    // svm의 공유 목록을 가져온다.
    String svmUuid = cifsAccountService.svmUuidGetByName(svmName, shareType);
    // remove(Object) drops only the first matching name, so an empty list means no other share
    // remains; for example ["a"] with share "a" becomes [] and triggers the removal, while
    // ["a","b"] leaves ["b"] and keeps the accounts.
    ArrayList<String> shareNames = cifsAccountService.cifsShareListBySvmUuid(svmUuid, shareType);

    // 해당 이름을 목록에서 제거한다.
    shareNames.remove(shareName);
    // shareNames이 0개 일 경우
    if (shareNames.size() == 0) {
      // 서버에 하나도 없으므로 계정및 권한을 모두 제거한다.
      result = cifsAccountService.cifsAccountRemoveAll(svmName, shareType);
    }

    // 결과를 확인하는 작업.
    log.debug(result);
  }

  /**
   * Gives the named share the same users as another share: the SVM name comes from the share's
   * UUID, the first other share in the list is the template, and each of its user IDs is granted
   * on this share.
   */
  @StreamListener(target = "input",
      condition = CifsAccountPermitted.ONLY_ME)
  public void handle(@Payload CifsAccountPermitted cifsAccountPermitted) {
    if (cifsAccountPermitted == null) {
      return;
    }
    log.info("[SUB] CifsAccountPermitted : " + cifsAccountPermitted.getShareName());
    String shareName = cifsAccountPermitted.getShareName();
    String shareType = cifsAccountPermitted.getShareType();

    // share 이름으로 svm 이름 가져오기
    String svmName
        = shareService.svmNameGetByShareId(shareService.shareIdGetByName(shareName, shareType),
        shareType);

    // svmName Check
    if (svmName == null) {
      log.debug("svmName is null");
      return;
    }
    // 현재 공유를 제외한 공유 목록
    ArrayList<String> shareList = cifsAccountService.cifsShareList(shareName, shareType);
    // Dropping the share itself makes the template a different share; if it was the only one
    // listed, the else branch just logs.
    shareList.remove(shareName);
    // 첫 쉐어명을 기준으로 한다.
    if (shareList != null && shareList.size() != 0) {
      String sampleShare = shareList.get(0);

      // A fresh instance means a failed localUserInfo still leaves an object for the user-ID check
      // below.
      Acls acls = new Acls();
      try {
        acls = cifsAccountService.localUserInfo(sampleShare, shareType);
      } catch (IOException e) {
        log.debug(e.getMessage());
      }

      if (acls.getUserIds() == null) {
        log.debug(shareName + "has no acls");
        return;
      }
      // 각 유저에 권한을 부여한다.
      for (String s : acls.getUserIds()) {
        // Each grant's failure is logged and the loop goes on, so one failed user does not stop
        // the rest.
        try {
          cifsAccountService.cifsPermissionOperator(svmName, shareName, s, shareType);
        } catch (IOException e) {
          log.debug(e.getMessage());
        } catch (InterruptedException e) {
          log.debug(e.getMessage());
        }
      }

    } else {
      log.debug("share list has no values");
    }

  }

  // 알 수 없는 이벤트는 무시한다.
  @StreamListener(target = "input")
  public void handle(@Payload String unknownEvent) {
  }

}
