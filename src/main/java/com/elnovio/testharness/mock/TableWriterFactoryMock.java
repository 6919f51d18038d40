/*
 * Supplies mock table writers: init registers a single factory with DatabaseDependencies, and each
 * later request gets its own new TableWriterMock.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.entitywriter.TableWriter;
import com.elnovio.pl.system.database.entitywriter.TableWriterFactory;
import com.elnovio.pl.system.database.metadata.TableMetadata;

public class TableWriterFactoryMock implements TableWriterFactory
{
  public static void init()
  {
    DatabaseDependencies.setTableWriterFactory(
      new TableWriterFactoryMock()
    );
  }

  /**
   * Get a TableWriter.
   *
   * @param table a <code>TableMetadata</code> value
   * @return a <code>TableWriter</code> value
   */
  public TableWriter getTableWriter(final TableMetadata table)
  {
    // The table metadata is ignored, so every table gets the same mock behaviour.
    return new TableWriterMock();
  }
}
