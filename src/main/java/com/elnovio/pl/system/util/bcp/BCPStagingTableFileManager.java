/*
 * Produces bulk-load files for staging tables, one per entity type, named after the staging form
 * of each main table name. Its newBCPFile factory creates BCPStagingTableFile instances and passes
 * on the unique-row-number flag it was constructed with. After a type is written, a file with no
 * rows is dropped from the table-name map, and the remaining files can be returned sorted in a
 * load-safe order.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.entity.IEntityType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class BCPStagingTableFileManager extends BCPFileManager {

  /**
   * Whether to generate unique row numbers.
   */
  private boolean _genUniqueRowNumbers;


  public BCPStagingTableFileManager(String tableNameForRootPublicID,
                                    String dir,
                                    String prefix,
                                    boolean genUniqueRowNumbers) {
    super( tableNameForRootPublicID, dir, prefix );
    _genUniqueRowNumbers = genUniqueRowNumbers;
  }

  @Override
  public BCPFile writeTypeToBCPFile(IEntityType type, IBCPInfo bcpInfo) throws IOException, SQLException {
    // The main table name is converted by the schema constants into its staging table name, which
    // then keys the file lookup.
    String tableName = TableMetadata.getTableName( type );
    String stagingTableName = SchemaConstants.getConstants().transformTableToStagingTable( tableName );
    BCPFile bcpFile = getBCPFile(type, stagingTableName);
    bcpFile.writeToBCPFile(bcpInfo);
    // An empty file is removed from the map so it is not listed for loading, but it is still
    // returned to the caller.
    if ( 0L == bcpFile.getNumRows() ) {
      removeBCPFileFromTableNameMap(stagingTableName);
    }
    return bcpFile;
  }

  /**
   * Return a list of BCPStagingTableFiles in the proper order for load to the database.
   */
  public List<BCPFile> getSafelyOrderedBCPFiles() {
    // The sort is applied to the list that getBCPFiles returns, using the base class's safe-order
    // comparator.
    List<BCPFile> bcpFiles = getBCPFiles();
    // specify the comparator to make sure safe ordering is guaranteed
    Collections.sort(bcpFiles, getBCPFileSafeOrderComparator());
    return bcpFiles;
  }

  protected BCPFile newBCPFile(IEntityType classData, String tableName, String filename, String dir) throws IOException {
    return new BCPStagingTableFile( classData, tableName, filename, dir, _genUniqueRowNumbers );
  }
}
