/*
 * Writes one entity type's rows into a bulk-load file for its staging table, changing how some
 * columns are written. RowNumber values are produced here rather than read, and the ID, LUWID and
 * (when not generated) RowNumber columns are written as nulls. Typekeys are written as their codes
 * and foreign keys as the public ID of the referenced bean. When the load info says staging data
 * is generated to main tables, the select is built from the staging table definition instead of
 * the base query.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableUnloaderSupport;

import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

class BCPStagingTableFile extends BCPFile {

  /**
   * Whether to generate unique row numbers.
   */
  private boolean _genUniqueRowNumbers;

  /**
   * The next RowNumber to assign to a row.
   */
  private int _nextRowNumber = 1;

  public BCPStagingTableFile(IEntityType classData,
                             String tableName,
                             String filename,
                             String dir,
                             boolean genUniqueRowNumbers) throws IOException {
    super( classData, tableName, filename, dir );
    _genUniqueRowNumbers = genUniqueRowNumbers;
  }

  public boolean isStaging() {
    return true;
  }

  protected boolean writeColumn(ResultSet rs, String columnName) throws SQLException, IOException {
    // RowNumber is generated only when the active BCPSupport includes row numbers; otherwise it
    // falls through to the null branch below. With unique numbering the first three rows get 1, 2
    // and 3.
    if (BCPSupport.getInstance().includeRowNumber() && columnName.equalsIgnoreCase("RowNumber")) {
      // generate the column value rather than read it from the result set
      int rowNumberValue;
      if (_genUniqueRowNumbers) {
        rowNumberValue = _nextRowNumber++;
      } else {
        rowNumberValue = _nextRowNumber;
      }
      Integer rowNumber = StaticInt.get(rowNumberValue);
      return writeValue(rowNumber, false);
    }

    // The ID column and LUWID are always nulled here, and so is RowNumber when row numbers are not
    // included.
    if (columnName.equalsIgnoreCase(KeyableBean.ID_DYNPROP.getColumnName()) ||
        columnName.equalsIgnoreCase("LUWID") ||
        columnName.equalsIgnoreCase("RowNumber")) {
      // do not write these staging table columns
      writeNull();
      return true;
    }
    return super.writeColumn(rs, columnName);
  }

  @Override
  protected String getTypeKeyValue(TypeKey tk) {
    return tk.getCode();
  }

  @Override
  protected String getForeignKeyValue(Bundle bundle, Key id) {
    String publicID;
    // If the referenced bean cannot be loaded, a public ID is formed from the configured prefix, a
    // colon and the raw key, so prefix p and key 42 give p:42.
    KeyableBean fkBean = bundle.loadBean(id);
    if (fkBean == null) {
      publicID = (String) PLConfigParameters.PublicIDPrefix.getValue() + ":" +  id.getValue();
    } else {
      publicID = fkBean.getPublicID();
    }
    return publicID;
  }

  @Override
  protected String buildQueryString(IBCPInfo bcpInfo) {
    // Without generation to main tables, the inherited query is used unchanged.
    if (!bcpInfo.isStagingTableDataGeneratedToMainTables()) {
      return super.buildQueryString(bcpInfo);
    }
    // Select the staging table columns using the staging table unloader support.

    DBStagingTable stagingTable = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTable(getEntityType());
    DBStagingTableUnloaderSupport stagingTableUnloaderSupport = new DBStagingTableUnloaderSupport(stagingTable);
    // The same alias must be given to the select clause and to the where restriction, or the
    // appended conditions would not match the selected table.
    String tableAlias = "qroot";
    StringBuilder baseSQL = new StringBuilder(stagingTableUnloaderSupport.buildSelectClause(tableAlias));
    bcpInfo.appendWhereClauseRestrictionToBCPTableQuery(baseSQL, tableAlias, getEntityType(), isStaging(), isForUsersDataDirectory());
    return baseSQL.toString();
  }
}
