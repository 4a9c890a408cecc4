/*
 * Publishes each kind of event the service consumes and waits for its effect to show through the
 * service's endpoints or beans. Handling happens asynchronously, so each test polls with await
 * instead of checking once, and publish marks each event's kind with a "type" header.
 */
package com.kt.io.ncs.kafka;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.HttpMethod.GET;

import com.kt.io.ncs.RunningService;
import com.kt.io.ncs.events.CifsAccountPermitted;
import com.kt.io.ncs.events.QosModified;
import com.kt.io.ncs.events.VolumePlaced;
import com.kt.io.ncs.events.VolumeRemoved;
import com.kt.io.ncs.services.CifsAccountService;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.stream.messaging.Processor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.integration.support.MessageBuilder;

/** Each event, published on the output binding as the other services publish it, handled from the input binding. */
class KafkaListenerTest extends RunningService {

    /**
     * A null type sends the message without a type header, which the unknown-event test relies on.
     */
    private static void publish(String type, Object event) {
        MessageBuilder<Object> message = MessageBuilder.withPayload(event);
        if (type != null) {
            message.setHeader("type", type);
        }
        bean(Processor.class).output().send(message.build());
    }

    /**
     * Polls at most 60 times with 500 ms pauses, about 30 seconds, then asserts once more so a
     * condition that never holds fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int tries = 0; tries < 60 && !done.call(); tries++) {
            Thread.sleep(500);
        }
        assertThat(done.call()).isTrue();
    }

    private static int iops(String shareName) throws Exception {
        ResponseEntity<String> policy = call(GET, "/qos/hdd/" + shareName, null);
        // A share without a policy answers with no body, read here as 0 so polling goes on instead
        // of failing on an empty parse.
        return policy.hasBody() ? json(policy).at("/fixed/max_throughput_iops").asInt() : 0;
    }

    private static VolumePlaced volumePlaced(String shareName, int size) {
        VolumePlaced volumePlaced = new VolumePlaced();
        volumePlaced.setShareName(shareName);
        volumePlaced.setShareType("hdd");
        volumePlaced.setSize(size);
        return volumePlaced;
    }

    @Test
    void volumePlacedGetsItsQosPolicy() throws Exception {
        // Size 200 on HDD should give 200 IOPS, below the 3000 cap.
        publish("VolumePlaced", volumePlaced("vol_t3_data", 200));
        await(() -> iops("vol_t3_data") == 200);
        assertThat(policyOfVolume("vol_t3_data")).isEqualTo("vol_t3_data_KT");
    }

    @Test
    void qosModifiedChangesTheLimits() throws Exception {
        QosModified qosModified = new QosModified();
        qosModified.setShareName("vol_t1_home");
        qosModified.setShareType("hdd");
        // 1000 stays below the HDD cap of 3000, so the IOPS equal the size.
        qosModified.setSize(1000);
        publish("QosModified", qosModified);
        await(() -> iops("vol_t1_home") == 1000);
    }

    @Test
    void volumeRemovedDeletesTheAccountsOnlyWithTheLastShareOfTheSvm() throws Exception {
        VolumeRemoved oneOfMany = new VolumeRemoved();
        oneOfMany.setShareName("vol_t1_new");
        oneOfMany.setShareType("hdd");
        oneOfMany.setSvmName("tenant01a");
        publish("VolumeRemoved", oneOfMany);
        VolumeRemoved lastShare = new VolumeRemoved();
        lastShare.setShareName("vol_t2_only");
        lastShare.setShareType("hdd");
        lastShare.setSvmName("tenant02b");
        publish("VolumeRemoved", lastShare);

        // Only the last share's effect is awaited; by then vol_t2_only has lost its policy and bob
        // his account, alice stays because tenant01a still has other shares, and os_tenant03c,
        // which has no accounts, reports no entries.
        CifsAccountService cifsAccountService = bean(CifsAccountService.class);
        await(() -> !cifsAccountService.userIdExist("os_tenant02b", "bob", "hdd"));
        assertThat(call(GET, "/qos/hdd/vol_t2_only", null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(cifsAccountService.userIdExist("os_tenant01a", "alice", "hdd")).isTrue();
        assertThat(cifsAccountService.cifsAccountRemoveAll("os_tenant03c", "hdd")).isEqualTo("There are no entries matching your query.");
    }

    @Test
    void cifsAccountPermittedGivesTheShareTheAccountsOfTheOtherShare() throws Exception {
        CifsAccountPermitted cifsAccountPermitted = new CifsAccountPermitted();
        cifsAccountPermitted.setShareName("vol_t1_fresh");
        cifsAccountPermitted.setShareType("hdd");
        publish("CifsAccountPermitted", cifsAccountPermitted);
        // The new share's list must be non-empty and hold every account of vol_t1_data.
        await(() -> !accounts("vol_t1_fresh").getUserIds().isEmpty()
                && accounts("vol_t1_fresh").getUserIds().containsAll(accounts("vol_t1_data").getUserIds()));
    }

    @Test
    void unknownEventsAreSkippedAndTheNextEventIsHandled() throws Exception {
        // An unknown type and a message with no type go first; the placed volume after them only
        // takes effect if the listener skipped both and kept consuming.
        publish("ShareResized", "{\"shareName\":\"vol_t1_fresh\"}");
        publish(null, "not an event");
        publish("VolumePlaced", volumePlaced("vol_t1_fresh", 10));
        await(() -> iops("vol_t1_fresh") == 10);
    }

}
