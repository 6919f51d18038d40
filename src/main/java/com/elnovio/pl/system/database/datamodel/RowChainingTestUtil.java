/*
 * Test helper that checks every table in the data model against a column-count limit. It fails
 * once with a report listing every table over its limit.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.entity.IEntityType;

import junit.framework.Assert;

public final class RowChainingTestUtil {
  private RowChainingTestUtil() {
  }

  public static void runTest() {
    boolean hasError = false;
    // collect all errors without failing immediately so we have all failures in one run of this test
    StringBuilder overThreshold = new StringBuilder("The following tables have too many columns, such that with customer " +
            "extensions (if extendable), we could see row chaining on Oracle. See PL-26210 for more info.\n");
    for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
      IEntityType type = dbTable.getType();

      // The limit is 255 for a final entity type whose metadata is not extendable, and 200 for any
      // other type.
      int threshold;
      if (type.isFinal() && !((IEntityTypeInternal) type).getMetadataNode().isExtendable()) {
        threshold = 255;
      } else {
        threshold = 200;
      }

      // Only physical columns are counted, and a table exactly at its limit passes because the
      // test is strictly greater-than.
      if (dbTable.getPhysicalColumns().length > threshold) {
        hasError = true;
        overThreshold.append("Table: ").append(dbTable.getName()).append("; Root entity: ").append(type.getRelativeName()).append("; Threshold: ").append(threshold).append("; Column count: ").append(dbTable.getPhysicalColumns().length).append("\n");
      }
    }

    if (hasError) {
      Assert.fail(overThreshold.toString());
    }
  }
}
