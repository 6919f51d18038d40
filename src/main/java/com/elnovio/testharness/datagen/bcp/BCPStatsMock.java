package com.elnovio.testharness.datagen.bcp;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.bcp.IBCPStats;

import gw.entity.IEntityType;

import java.util.Map;

public class BCPStatsMock implements IBCPStats {
    public long getReplicateId(String tableName, long originalId, long replicateIndex) {
        return 2001;
    }

    public long getReplicateId(String tableName, long originalId, long replicateIndex, boolean isRealId) {
        // Lowercases the table name and swaps isRealId for false with a null value map. The result
        // is 2001 either way, but a null tableName throws NullPointerException here.
        return getReplicateId(tableName.toLowerCase(), originalId, replicateIndex, false, null);
    }

    @Override
    public long getUniqueNumberForRowIndex(String tableName, long rowIndex, long replicateIndex) {
        return 2001;
    }

    @Override
    public long getOriginalStartingId(String shortTableName) {
        return 1001;
    }

    public long getReplicateId(String shortTableName, long originalId, long replicateIndex, boolean isPublicID, Map valueMap) {
        return 2001;
    }

    public int getPrePopulatedRowCount(String clusterSchemaWithAndWithoutDot) {
        return 0;
    }

    public long getReplicateStartingId(IEntityType entityType) {
        return 0;
    }

    public Long getRowCount(String shortTableName) {
        return 10L;
    }

    public int getReplicationCount() {
        return 10;
    }

    public int getNewDBSize() {
        // 1000 equals the original size of 100 below times the replication count of 10 above.
        return 1000;
    }

    public int getOriginalDBSize() {
        return 100;
    }

    public PerfDataSetDefBase getDataSetDef() {
        return new MockDataSetDef();
    }

    @Override
    public boolean isStagingTable(String lowerTableName) {
        return false;
    }
}
