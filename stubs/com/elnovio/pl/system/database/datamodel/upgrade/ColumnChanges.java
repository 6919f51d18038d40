// Stand-in for the platform's upgrade steps that change table columns.
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import java.util.List;

public class ColumnChanges {
  public static class AddColumnStep extends UpgradeStep {
    private final String _tableName;
    private final List<SourceColumn> _columns;
    private final List<String> _columnDefinitions;

    public AddColumnStep(String tableName, List<SourceColumn> columns, List<String> columnDefinitions, String description) {
      super(description);
      _tableName = tableName;
      _columns = columns;
      _columnDefinitions = columnDefinitions;
    }

    public String getTableName() {
      return _tableName;
    }

    public List<SourceColumn> getColumns() {
      return _columns;
    }

    public List<String> getColumnDefinitions() {
      return _columnDefinitions;
    }

    /** Adds the columns to the table. */
    public void execute() {
      for (String definition : _columnDefinitions) {
        com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil.executeSQL(
                com.elnovio.pl.system.database.DatabaseDependencies.getDatabase().getDBDdlSupport().getAddColumnSQL(_tableName, definition));
      }
    }
  }
}
