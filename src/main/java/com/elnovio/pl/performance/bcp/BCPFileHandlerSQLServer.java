/*
 * Handles SQL Server seed files using the base tab-splitting parser. It only changes how values
 * are written back: spatial points become hex-encoded geography bytes, and every other type
 * follows the base rules, including the spatial polygon rejection.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.support.MSGeographySerializer;

import gw.api.database.spatial.SpatialPoint;

import java.io.IOException;

import org.apache.commons.codec.binary.Hex;

class BCPFileHandlerSQLServer
        extends BCPFileHandler {

    BCPFileHandlerSQLServer(BCPDataDesc bcpDataDesc, BCPStats bcpStats, BCPFileContext fileContext, TableFile tableFile, BCPReplicate.BcpFilesWriter newWriter) {
        super(bcpDataDesc, bcpStats, fileContext, tableFile, newWriter);
    }

    @Override
    protected String getEndOfLineString() {
        return "[STOP]\r\n";
    }

    @Override
    protected String databaseSpecificProcessingOfRawValueToBCPValue(String originalValue, ColumnType columnType)
            throws IOException {
        if (columnType instanceof ColumnTypeSpatialPoint) {
            // Null or empty points become an empty field rather than an encoded value.
            if (originalValue == null || "".equals(originalValue)) {
                return "";
            }

            SpatialPoint spatialPoint = SpatialPoint.parse(originalValue);
            byte[] bytes = MSGeographySerializer.fromPoint(spatialPoint);
            // Each serialized byte becomes two lowercase hex characters in the bcp value.
            return new String(Hex.encodeHex(bytes));
        }
        return super.databaseSpecificProcessingOfRawValueToBCPValue(originalValue, columnType);
    }
}
