/*
 * Builds a column-adding upgrade step for tests, since the step class it creates is not public, so
 * tests in other packages can only reach it through here.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import java.util.List;

/** Utility class for testing methods involving ColumnChanges */
public final class ColumnChangesTestUtil {
  private ColumnChangesTestUtil() {
  }

  public static UpgradeStep createAddColumn( String tableName, List<SourceColumn> columns, List<String> columnDefinitions ) {
    // The last argument is a fixed label that marks the step as coming from this helper rather
    // than from a real upgrade.
    return new ColumnChanges.AddColumnStep( tableName, columns, columnDefinitions, "Test Util" );
  }
}
