/*
 * Derives QoS limits for a share from its size: IOPS grows linearly with size up to a cap, and
 * throughput is IOPS times a block size divided by 1024, also capped. HDD and SSD use separate
 * rate, block size and cap, and only "HDD" or "hdd" select the HDD values.
 */
package com.kt.io.ncs.components;

import org.springframework.stereotype.Component;

@Component
public class QosManager {

    private final int QOS_MAX_SSD_IOPS = 10000;

    private final int QOS_IOPS_SSD_INCREASE_RATE = 8;

    private final int QOS_DEFAULT_SSD_BLOCK_SIZE = 32;

    private final int QOS_MAX_SSD_THROUGHPUT = 310;

    private final int QOS_MAX_HDD_IOPS = 3000;

    private final int QOS_IOPS_HDD_INCREASE_RATE = 1;

    private final int QOS_DEFAULT_HDD_BLOCK_SIZE = 64;

    private final int QOS_MAX_HDD_THROUGHPUT = 185;

    public int getIops(int size, String shareType){

        if(shareType.equals("HDD")||shareType.equals("hdd")) {
            // Example: size 500 gives 500 IOPS; from size 3000 up the strict less-than fails and
            // the 3000 cap is returned.
            if(size*QOS_IOPS_HDD_INCREASE_RATE<QOS_MAX_HDD_IOPS){
                return size*QOS_IOPS_HDD_INCREASE_RATE;
            }
            return QOS_MAX_HDD_IOPS;
        }

        // Example: size 1000 gives 8000; size 1250 gives exactly 10000, which is not below the
        // cap, so the cap is returned.
        if( size*QOS_IOPS_SSD_INCREASE_RATE < QOS_MAX_SSD_IOPS ){
            return size*QOS_IOPS_SSD_INCREASE_RATE;
        } else {
            return QOS_MAX_SSD_IOPS;
        }
    }

    public int getThroughput(int iops, String shareType){

        if(shareType.equals("HDD") || shareType.equals("hdd")) {
            // Integer division truncates: 1000 IOPS gives 64000 / 1024 = 62, while 3000 IOPS gives
            // 187, above 185, so 185 is returned.
            if( iops*QOS_DEFAULT_HDD_BLOCK_SIZE/1024 < QOS_MAX_HDD_THROUGHPUT ){
                return iops*QOS_DEFAULT_HDD_BLOCK_SIZE/1024;
            }
            return QOS_MAX_HDD_THROUGHPUT;
        }

        // Example: 8000 IOPS gives 250, while 10000 IOPS gives 312, which is capped to 310.
        if( iops*QOS_DEFAULT_SSD_BLOCK_SIZE/1024 < QOS_MAX_SSD_THROUGHPUT ){
            return iops*QOS_DEFAULT_SSD_BLOCK_SIZE/1024;
        } else {
            return QOS_MAX_SSD_THROUGHPUT;
        }
    }

}
