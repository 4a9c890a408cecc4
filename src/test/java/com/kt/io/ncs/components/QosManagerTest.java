/*
 * Checks the IOPS and throughput limits that QosManager derives from a size, with the disc type
 * given in either letter case.
 */
package com.kt.io.ncs.components;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class QosManagerTest {

    private final QosManager qosManager = new QosManager();

    @Test
    void iopsFollowTheSizeAndThroughputTheIopsUpToTheMaximumOfEachDiscType() {
        // Going by these samples, HDD gives one IOPS per unit of size, held at 3000, and SSD gives
        // eight per unit, held at 10000 (2000 × 8 = 16000 is cut back).
        assertThat(qosManager.getIops(100, "hdd")).isEqualTo(100);
        assertThat(qosManager.getIops(5000, "HDD")).isEqualTo(3000);
        assertThat(qosManager.getIops(100, "SSD")).isEqualTo(800);
        assertThat(qosManager.getIops(2000, "ssd")).isEqualTo(10000);

        assertThat(qosManager.getThroughput(100, "HDD")).isEqualTo(6);
        assertThat(qosManager.getThroughput(3000, "hdd")).isEqualTo(185);
        assertThat(qosManager.getThroughput(800, "SSD")).isEqualTo(25);
        assertThat(qosManager.getThroughput(10000, "ssd")).isEqualTo(310);
    }

}
