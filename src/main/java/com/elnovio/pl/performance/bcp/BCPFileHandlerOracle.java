/*
 * Reads and writes Oracle-style seed rows, where each row is parsed one column at a time by column
 * type instead of being split on tabs. BLOB values are not in the text row: they are read in order
 * from a matching .bin file, each as an eight-character decimal length followed by that many
 * bytes. The blob stream is therefore shared state that must be consumed in row order and column
 * order. CLOB values carry an inline eight-digit length prefix, other values are tab-terminated
 * and may be quoted, and the writing side produces the same layouts.
 */
package com.elnovio.pl.performance.bcp;

import gw.api.database.spatial.SpatialPoint;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class BCPFileHandlerOracle
        extends BCPFileHandler {

    /**
     * Stays null for tables without a BLOB column; otherwise each BLOB column of each parsed row
     * advances it, so rows must be parsed strictly in file order.
     */
    UnsychronizedBufferedInputStream _blobStream;

    BCPFileHandlerOracle(BCPDataDesc bcpDataDesc, BCPStats bcpStats, BCPFileContext fileContext, TableFile tableFile, BCPReplicate.BcpFilesWriter newWriter) {
        super(bcpDataDesc, bcpStats, fileContext, tableFile, newWriter);
    }

    @Override
    public boolean canOpenSeed() {
        boolean canOpen = super.canOpenSeed();
        // A table with a BLOB column is only openable when its .bin file also exists, because
        // parsing cannot proceed without it.
        if (canOpen && hasBlobColumn()) {
            File blobFile = getBlobFile();
            canOpen = blobFile.exists() && FileUtil.isFile(blobFile);
        }
        return canOpen;
    }

    @Override
    public void openSeed()
            throws IOException {
        super.openSeed();
        if (hasBlobColumn()) {
            File seedFile = getBlobFile();
            _blobStream = new UnsychronizedBufferedInputStream(new FileInputStream(seedFile));
        }
    }

    @Override
    public void closeSeed()
            throws IOException {
        // Only tables with a BLOB column open this stream, hence the null check before closing it
        // and then the text reader.
        if (_blobStream != null) {
            _blobStream.close();
            _blobStream = null;
        }
        super.closeSeed();
    }

    /**
     * Rescans the column types on every call, including from the per-row size estimate in
     * readChunk.
     */
    private boolean hasBlobColumn() {
        for (ColumnType columnType : getColumnTypesInWrittenOrder()) {
            if (columnType instanceof ColumnTypeBlob) {
                return true;
            }
        }
        return false;
    }

    final void setBlobInputStream(UnsychronizedBufferedInputStream blobStream) {
        _blobStream = blobStream;
    }

    private File getBlobFile() {
        // For example, bcp_abc_claim.txt maps to bcp_abc_claim.bin in the same table directory.
        String blobFileName = _tableFile.getFileName().replace(".txt", ".bin");
        return new File(_fileContext._srcDir.join(_tableFile.getTableName()).toPathString(), blobFileName);
    }

    @Override
    protected Object[] doDatabaseSpecificConversionOfBCPValuesToRawValues(String bcpValues) {
        // A fresh iterator per row makes each row yield exactly one value per column type, in
        // written order.
        return doDatabaseSpecificConversionOfBCPValuesToRawValues(bcpValues, getColumnTypesInWrittenOrder().iterator());
    }

    @Override
    protected int doDatabaseSpecificEstimateOfExtraRowSize(int lineCount) {
        int rowSize = super.doDatabaseSpecificEstimateOfExtraRowSize(lineCount);
        if (hasBlobColumn()) {
            // Charges each row an equal share of the .bin file size, rounded up. For example, a
            // 1,000,000 byte blob file over 10,000 rows adds 5,000 bytes once 50 rows are in the
            // chunk.
            long numRows = _bcpStats.getRowCount(_tableFile.getTableName().toLowerCase());
            File blobFile = getBlobFile();
            rowSize = (int) (rowSize + Math.ceil((double) blobFile.length() * lineCount / numRows));
        }
        return rowSize;
    }

    protected Object[] doDatabaseSpecificConversionOfBCPValuesToRawValues(String bcpValues, Iterator<ColumnType> columnTypeIterInWrittenOrder) {
        List<Object> values = new ArrayList<>();
        BCPParserOracle parser = new BCPParserOracle(bcpValues);
        while (columnTypeIterInWrittenOrder.hasNext()) {
            values.add(parser.nextValue(columnTypeIterInWrittenOrder.next()));
        }
        return values.toArray(new Object[values.size()]);
    }

    @Override
    protected String getEndOfLineString() {
        // The trailing [STOP] marker is what the base readChunk looks for to count complete rows.
        return "[STOP]\r\n";
    }

    @Override
    protected String databaseSpecificProcessingOfRawValueToBCPValue(String originalValue, ColumnType columnType) {
        // CLOBs are written as an eight-digit length followed by the text. For example, "hello"
        // becomes "00000005hello", and null becomes "00000000", which readClobLength reads back as
        // an empty value.
        if (columnType instanceof ColumnTypeClob) {
            if (originalValue == null) {
                originalValue = "";
            }
            // prefix the value with its length, zero-padded to eight digits
            String lengthString = IntegerStringConversionCache.getStringFor(originalValue.length());
            int lengthOfLengthString = lengthString.length();
            if (lengthOfLengthString < HANDLE_BYTES_PER_COLUMN) {
                StringBuilder strbuf = new StringBuilder();
                for (int i = 0; i < HANDLE_BYTES_PER_COLUMN - lengthOfLengthString; i++) {
                    strbuf.append("0");
                }
                strbuf.append(lengthString);
                lengthString = strbuf.toString();
            }
            return lengthString + originalValue;
        } else if (columnType instanceof ColumnTypeVChar) {
            // The reader strips these quotes again in stripEnclosingQuotesIfPresent, so a null
            // VARCHAR reads back as an empty string.
            return "\"" + (originalValue == null ? "" : originalValue) + "\"";
        } else if (columnType instanceof ColumnTypeSpatialPoint) {
            // An empty point is still written as four tab-separated fields, with constant values
            // in place of the coordinates.
            if (StringUtils.isEmpty(originalValue)) {
                return "2001" + '\t' + "4326" + '\t' + "1000" + '\t' + "1000";
            }

            SpatialPoint point = SpatialPoint.parse(originalValue);
            // The first two fields are constants, followed by longitude and then latitude.
            return "2001" + '\t' + "4326" + '\t' + point.getLongitude() + '\t' + point.getLatitude();
        } else {
            // For all other types, null and empty are both written as a pair of quotes.
            if ((originalValue == null) || (originalValue.equals(""))) {
                return "\"\"";
            } else {
                if (columnType instanceof ColumnTypeSpatialPolygon) {
                    // This throws NotImplementedException; the return only satisfies the compiler.
                    return loadOfSpatialPolygonNotSupported();
                }
                return originalValue;
            }
        }
    }

    @Override
    public BCPChunkOutput createChunkOutput(int replication) {
        return new BCPChunkOutputOracle(this, replication, getChunkNumber());
    }

    /**
     * Loops because a single read may return fewer bytes than asked for. If the stream ends early,
     * an EOFException is rethrown unchecked. A len of 0 returns an empty array.
     */
    private byte[] readBytes(InputStream is, int len) {
        byte[] buf = new byte[len];
        try {
            int pos = 0;
            while (pos < len) {
                int bytesRead = is.read(buf, pos, len - pos);
                if (bytesRead < 0) {
                    throw new EOFException("Unexpected end of file reading BLOB, expected another " + (len - pos) + " bytes");
                }
                pos += bytesRead;
            }
        } catch (IOException e) {
            ExceptionUtil.throwUnchecked(e);
        }
        return buf;
    }

    /**
     * Holds one joined row and a cursor, _pos, that each nextValue call advances past the field it
     * consumed.
     */
    private class BCPParserOracle {
        final String _data;
        int _pos;

        BCPParserOracle(String data) {
            _data = data;
        }

        /**
         * _pos points to the next field/value to be parsed.
         * If the parsing is successful _pos will point to the next field
         * if it exists else will point past the end of the string.
         *
         * @param columnType the type of the column being parsed
         * @return the next value which is parsed from data.
         */
        Object nextValue(ColumnType columnType) {
            if (columnType instanceof ColumnTypeBlob) {
                // A negative length read from the blob stream means a null BLOB, and no bytes are
                // consumed for it.
                int len = readBlobLength();
                return len >= 0 ?
                        readBytes(_blobStream, len)
                        : null;
            } else if (columnType instanceof ColumnTypeClob) {
                // look ahead to see whether the next field is null.  This is the only time that null is handled
                // differently than the empty string.
                int peekTabPos = _data.indexOf('\t', _pos);
                if (peekTabPos < 0) {
                    peekTabPos = _data.length();
                }
                // Only a CLOB field made up entirely of [NULL] up to the next tab or the end of
                // the row is null. The cursor then skips that tab.
                if (((peekTabPos - _pos) == "[NULL]".length()) && "[NULL]".equals(_data.substring(_pos, peekTabPos))) {
                    _pos = peekTabPos + 1;
                    return null;
                }

                // next field is not null, see whether it contains some characters
                int len = readClobLength();
                String value = null;
                if (len >= 0) {
                    // For example, with data "00000005hello..." and _pos at 0, readClobLength
                    // returns 5 and moves _pos to 8, the value is "hello", and _pos becomes 13.
                    value = _data.substring(_pos, _pos + len);
                    // No tab follows a CLOB (appendColumnSeparatorAfterClob is false for Oracle),
                    // so _pos now points at the next field.
                    _pos += len; // skip value
                }
                return value;
            } else {
                // read a varchar2
                int endOfField = _data.indexOf('\t', _pos);
                if (endOfField < 0) {
                    endOfField = _data.length();
                }
                String value = _data.substring(_pos, endOfField);
                // Clamping keeps _pos at the row length after the last field, so any later
                // non-CLOB field reads as an empty string instead of failing.
                _pos = Math.min(endOfField + 1, _data.length());
                return stripEnclosingQuotesIfPresent(value);
            }
        }

        private int readBlobLength() {
            // The length is read as eight raw bytes from the blob stream and parsed as a decimal
            // integer. Non-digit content throws NumberFormatException.
            byte[] lengthBytes = readBytes(_blobStream, HANDLE_BYTES_PER_COLUMN);
            String lengthStr = StreamUtil.toString(lengthBytes);
            return Integer.parseInt(lengthStr);
        }

        private int readClobLength() {
            // Takes the next eight characters of the row as the CLOB length. A row with fewer
            // characters left throws StringIndexOutOfBoundsException.
            String lengthStr = _data.substring(_pos, _pos + HANDLE_BYTES_PER_COLUMN);
            _pos += HANDLE_BYTES_PER_COLUMN;
            return Integer.parseInt(lengthStr);
        }

        private String stripEnclosingQuotesIfPresent(String originalValue) {
            if (originalValue.startsWith("\"") && originalValue.endsWith("\"")) {
                return originalValue.substring(1, originalValue.length() - 1);
            } else {
                return originalValue;
            }
        }
    }

}
