/*
 * Drives the running service over HTTP, one test per endpoint job, and checks both the response
 * and the state left on the storage backend. Requests go through call, and results are read back
 * through accounts, json or policyOfVolume from RunningService, which starts the service only if
 * no application context exists yet. All tests share one backend, so shares and accounts that one
 * test creates or removes, such as vol_t1_new, stay visible to the others.
 */
package com.kt.io.ncs.controllers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PATCH;
import static org.springframework.http.HttpMethod.POST;

import com.fasterxml.jackson.databind.JsonNode;
import com.kt.io.ncs.RunningService;
import com.kt.io.ncs.services.CifsAccountService;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/** Each job of the /ncs endpoints against the ONTAP stand-in, from the state of stubs/ontap-seed.json. */
class NcsEndpointsTest extends RunningService {

    /**
     * The SVM tenant03c exists in the seeded state and nosuchsvm does not; the failure comes back
     * as 400 with "Fail" in the body, not as a server error.
     */
    @Test
    void cifsServerIsCreatedForAnSvmThatExists() {
        ResponseEntity<String> created = call(POST, "/cifs", "{\"svm_name\":\"tenant03c\",\"share_type\":\"hdd\"}");
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(created.getBody()).contains("Success");

        ResponseEntity<String> failed = call(POST, "/cifs", "{\"svm_name\":\"nosuchsvm\",\"share_type\":\"hdd\"}");
        assertThat(failed.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(failed.getBody()).contains("Fail");
    }

    @Test
    void accountIsCreatedWithFullControlOnEveryShareOfItsSvm() throws Exception {
        // The account is created through vol_t1_data but must also appear on vol_t1_logs, so it is
        // granted beyond the one share in the path.
        String carol = "{\"user_id\":\"carol\",\"password\":\"Carol-pass1\"}";
        ResponseEntity<String> created = call(POST, "/cifs/hdd/account/vol_t1_data", carol);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(accounts("vol_t1_data").getUserIds()).contains("carol");
        assertThat(accounts("vol_t1_logs").getUserIds()).contains("carol");

        // A user id containing a space must be kept whole and still reach the other share.
        ResponseEntity<String> twoWords = call(POST, "/cifs/hdd/account/vol_t1_logs", "{\"user_id\":\"Dan Brown\",\"password\":\"Dan-pass1\"}");
        assertThat(twoWords.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(accounts("vol_t1_data").getUserIds()).contains("Dan Brown");

        // Posting carol again through a third share fails with 400, and the body carries the
        // backend's duplicate-entry text.
        ResponseEntity<String> duplicate = call(POST, "/cifs/hdd/account/vol_t1_home", carol);
        assertThat(duplicate.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(duplicate.getBody()).contains("command failed: duplicate entry");

        ResponseEntity<String> noShare = call(POST, "/cifs/hdd/account/vol_none", carol);
        assertThat(noShare.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(noShare.getBody()).contains("There are no entries matching your query.");
    }

    /**
     * alice exists in the seeded state and nobody does not; the unknown account comes back as 400
     * carrying the command failure.
     */
    @Test
    void passwordIsChangedOnlyForAnAccountThatExists() {
        ResponseEntity<String> changed = call(PATCH, "/cifs/hdd/account/vol_t1_data/alice", "{\"password\":\"Alice-pass2\"}");
        assertThat(changed.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(changed.getBody()).contains("Success");

        ResponseEntity<String> unknown = call(PATCH, "/cifs/hdd/account/vol_t1_data/nobody", "{\"password\":\"Alice-pass2\"}");
        assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(unknown.getBody()).contains("Error: command failed");
    }

    @Test
    void accountIsDeletedWithItsPermissions() throws Exception {
        // frank must vanish from the ACL of each share and from the SVM's account list, which is
        // checked through CifsAccountService with the SVM name os_tenant01a rather than through an
        // endpoint.
        ResponseEntity<String> deleted = call(DELETE, "/cifs/hdd/account/vol_t1_data/frank", null);
        assertThat(deleted.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(accounts("vol_t1_data").getUserIds()).doesNotContain("frank");
        assertThat(accounts("vol_t1_home").getUserIds()).doesNotContain("frank");
        assertThat(bean(CifsAccountService.class).userIdExist("os_tenant01a", "frank", "hdd")).isFalse();
    }

    @Test
    void accountsAreListedFromTheShareAcl() throws Exception {
        // The ACL of vol_t2_only holds a single entry, so the user list is just bob and the record
        // count is 1.
        assertThat(accounts("vol_t2_only").getUserIds()).containsExactly("bob");
        assertThat(accounts("vol_t2_only").getRecords()).isEqualTo(1);
    }

    @Test
    void newShareGetsTheAccountsOfTheOtherShare() throws Exception {
        // Creating vol_t1_new copies the accounts of another share; the lists are compared in any
        // order, and isNotEmpty keeps an empty copy of an empty list from passing.
        ResponseEntity<String> copied = call(POST, "/cifs/hdd/share", "{\"share_name\":\"vol_t1_new\"}");
        assertThat(copied.getBody()).contains("Permission operation's done");
        assertThat(accounts("vol_t1_new").getUserIds())
                .isNotEmpty()
                .containsExactlyInAnyOrderElementsOf(accounts("vol_t1_data").getUserIds());

        // vol_t2_only has no other share to copy from, which still answers 200 with "No Account
        // Exist" instead of an error.
        ResponseEntity<String> onlyShare = call(POST, "/cifs/hdd/share", "{\"share_name\":\"vol_t2_only\"}");
        assertThat(onlyShare.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(onlyShare.getBody()).contains("No Account Exist");
    }

    @Test
    void qosPolicyIsCreatedAndAttachedOnce() throws Exception {
        // Size 100 on HDD gives 100 IOPS and 6 MB/s, the numbers QosManagerTest expects, and the
        // policy is named after the share plus _KT and attached to its volume.
        String body = "{\"share_name\":\"vol_t1_data\",\"share_type\":\"hdd\",\"size\":100}";
        assertThat(call(POST, "/qos", body).getStatusCode()).isEqualTo(HttpStatus.OK);

        JsonNode policy = json(call(GET, "/qos/hdd/vol_t1_data", null));
        assertThat(policy.at("/fixed/max_throughput_iops").asInt()).isEqualTo(100);
        assertThat(policy.at("/fixed/max_throughput_mbps").asInt()).isEqualTo(6);
        assertThat(policyOfVolume("vol_t1_data")).isEqualTo("vol_t1_data_KT");

        // A second POST for the same share answers 409, not 400.
        ResponseEntity<String> again = call(POST, "/qos", body);
        assertThat(again.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
        assertThat(again.getBody()).contains("duplicate entry");

        assertThat(call(POST, "/qos", "{\"share_name\":\"vol_t1_data\",\"share_type\":\"hdd\"}").getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void qosPolicyFollowsTheNewSize() throws Exception {
        // Only the resulting policy is checked: SSD size 20 gives 20 × 8 = 160 IOPS and 5 MB/s.
        call(PATCH, "/qos", "{\"share_name\":\"vol_t1_home\",\"share_type\":\"ssd\",\"size\":20}");

        JsonNode policy = json(call(GET, "/qos/ssd/vol_t1_home", null));
        assertThat(policy.at("/fixed/max_throughput_iops").asInt()).isEqualTo(160);
        assertThat(policy.at("/fixed/max_throughput_mbps").asInt()).isEqualTo(5);
    }

    @Test
    void qosPolicyIsShownWhereTheShareHasOne() throws Exception {
        // vol_t1_home already has vol_t1_home_KT on os_tenant01a; a share without a policy,
        // vol_t1_new, answers 204 with no body.
        JsonNode policy = json(call(GET, "/qos/hdd/vol_t1_home", null));
        assertThat(policy.get("name").asText()).isEqualTo("vol_t1_home_KT");
        assertThat(policy.at("/svm/name").asText()).isEqualTo("os_tenant01a");

        assertThat(call(GET, "/qos/hdd/vol_t1_new", null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
    }

    @Test
    void qosPolicyIsRemovedOnce() {
        // Once deleted the policy reads as 204, and a second delete answers 404 with "Resource Not
        // Found".
        assertThat(call(DELETE, "/qos/hdd/vol_t1_logs", null).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(call(GET, "/qos/hdd/vol_t1_logs", null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);

        ResponseEntity<String> again = call(DELETE, "/qos/hdd/vol_t1_logs", null);
        assertThat(again.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(again.getBody()).contains("Resource Not Found");
    }

    @Test
    void shareUsageIsReadFromTheVolume() throws Exception {
        JsonNode usage = json(call(GET, "/share/hdd/vol_t1_data/usage", null));
        assertThat(usage.get("name").asText()).isEqualTo("vol_t1_data");
        // The values are bytes: 100 GiB size, 70 GiB available and 30 GiB used, so available plus
        // used equals size.
        assertThat(usage.get("size").asLong()).isEqualTo(107374182400L);
        assertThat(usage.get("available").asLong()).isEqualTo(75161927680L);
        assertThat(usage.get("used").asLong()).isEqualTo(32212254720L);

        // For an unknown share only the "No share found" text is checked, not the status.
        assertThat(call(GET, "/share/hdd/vol_none/usage", null).getBody()).contains("No share found");
    }

}
