package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.support.PostgreSQLPostGISGeographySerializer;

import gw.api.database.spatial.SpatialPoint;

import java.io.IOException;

import org.apache.commons.codec.binary.Hex;

class BCPFileHandlerPostgreSQL extends BCPFileHandler {

  BCPFileHandlerPostgreSQL(BCPDataDesc bcpDataDesc, BCPStats bcpStats, BCPFileContext fileContext, TableFile tableFile, BCPReplicate.BcpFilesWriter writer) {
    super(bcpDataDesc, bcpStats, fileContext, tableFile, writer);
  }

  @Override
  protected String getEndOfLineString() {
    return "\n";
  }

  /**
   * Same as the default implementation except that a new line inside a character or clob value is not written
   * as an actual new line but as the escaped \n sequence.
   */
  @Override
  public BCPChunkOutput createChunkOutput(int replication) {
    return new BCPChunkOutput(this, replication, getChunkNumber()) {
      @Override
      protected boolean writeField(Object value, int numColumn) throws IOException {
        // Only character and clob columns are escaped; other column types pass through unchanged.
        ColumnType colType = _fileHandler.getColumnType(numColumn);
        if (colType instanceof ColumnTypeVChar || colType instanceof ColumnTypeClob) {
          // Assumes a non-null String for these column types; a null value here throws
          // NullPointerException.
          String valueStr = (String) value;
          // Each real newline becomes the two characters backslash and n, which the PostgreSQL
          // copy text format reads back as a newline, so a value never splits a row.
          value = valueStr.replaceAll("\\n", "\\\\n");
        }
        return super.writeField(value, numColumn);
      }
    };
  }

  /**
   * PostGIS point data is serialized and written to the bcp file as hex.
   */
  @Override
  protected String databaseSpecificProcessingOfRawValueToBCPValue(String originalValue, ColumnType colType) throws IOException {
    if (colType instanceof ColumnTypeSpatialPoint) {
      // An empty string is the null marker in the load command, so a missing point stays null
      // instead of failing to parse.
      if (originalValue == null || "".equals(originalValue)) {
        return "";
      }
      SpatialPoint spatialPoint = SpatialPoint.parse(originalValue);
      byte[] bytes = PostgreSQLPostGISGeographySerializer.fromPoint(spatialPoint);
      // Example: serialized bytes 0x01 0x2A become the text "012a".
      return new String(Hex.encodeHex(bytes));
    } else {
      return super.databaseSpecificProcessingOfRawValueToBCPValue(originalValue, colType);
    }
  }
}
