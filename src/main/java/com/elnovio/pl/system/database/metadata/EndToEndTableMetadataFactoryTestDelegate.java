/*
 * Checks that the persistent tables from the table metadata factory are in a safe order. It walks
 * the list from the start and fails as soon as a table's safe-ordering tables include one that has
 * not already appeared earlier.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class EndToEndTableMetadataFactoryTestDelegate {

  public void testSafeOrderingAlgorithmWorks() {
    Set<TableMetadata> traversedSet = new HashSet<>();
    List rootTables = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();
    for( Iterator iterTables = rootTables.iterator(); iterTables.hasNext(); ) {
      TableMetadata table = (TableMetadata)iterTables.next();
      // A table is added to the traversed set only after its own links are checked, so a table
      // that lists itself among its safe-ordering tables fails.
      for (TableMetadata referencedTable : table.getSafeOrderingTables()) {
        if (!traversedSet.contains(referencedTable)) {
          Assert.fail("Table " + table.getType().getRelativeName() + " contains a link to " + referencedTable);
        }
      }
      traversedSet.add(table);
    }
  }

}
