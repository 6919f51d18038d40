package com.elnovio.pl.performance.bcp;

import gw.api.datagen.DatagenUtil;
import gw.util.StreamUtil;

import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TPath;

import org.apache.commons.lang.StringUtils;

/**
 * Oracle-specific -- adds support for writing out BLOBs into side-files.
 */
public class BCPChunkOutputOracle extends BCPChunkOutput {

    /**
     * Files to handle stashing of BLOB contents by column
     */
    protected CompressionProvider _blobOutputs[] = new CompressionProvider[_fileHandler.countColumns()];

    public BCPChunkOutputOracle(BCPFileHandler fileHandler, int replication, int chunk) {
        super(fileHandler, replication, chunk);
    }

    @Override
    public void open() throws IOException {
        super.open();
        for (int i = 0; i < _fileHandler.countColumns(); i++) {
            ColumnType columnType = _fileHandler.getColumnType(i);
            if (columnType instanceof ColumnTypeBlob) {
                _blobOutputs[i] = openBlobOutput(_fileHandler.getColumnName(i));
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Side files are finished before the main file; a finish error in either propagates.
        for (int i = 0; i < _blobOutputs.length; i++) {
            if (_blobOutputs[i] != null) {
                _blobOutputs[i].finish();
                _blobOutputs[i] = null;
            }
        }
        super.close();
    }

    private CompressionProvider openBlobOutput(String fieldName) throws IOException {
        TDirectory tableDir = _fileHandler._fileContext._fileFactory.dir(_fileHandler._fileContext._dstDir.join(_fileHandler._tableName));
        tableDir.ensureExists();

        // Generate the output file names
        String blobFileName = generateBlobFileName(fieldName);

        // Create the output file
        TPath blobPath = _fileHandler._fileContext._dstDir.join(_fileHandler._tableName).join(blobFileName);
        return createCompressionProvider(
                _fileHandler._fileContext._compressionMethod,
                false, blobPath,
                _fileHandler._fileContext._fileFactory.getFileSystem());
    }

    protected String generateBlobFileName(String fieldName) {
        String fieldNameLower = fieldName.toLowerCase();
        // Confirm it's actually a BLOB column
        int foundIndex = -1;
        for (int i = 0; i < _fileHandler.countColumns(); i++) {
            String name = _fileHandler.getColumnName(i);
            // Column names are compared against the lower-cased field name, so stored names must
            // already be lower case.
            if (name.equals(fieldNameLower)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex < 0) {
            throw new IllegalArgumentException("Column '" + fieldName + "' not found");
        }
        ColumnType columnType = _fileHandler.getColumnType(foundIndex);
        if (!(columnType instanceof ColumnTypeBlob)) {
            throw new IllegalArgumentException("Column '" + fieldName + "' is not a BLOB column");
        }
        // Generate the output file names
        String fileIndex = DatagenUtil.intToStringWithPadding(_replication + 1, 6);
        String partIndex = DatagenUtil.intToStringWithPadding(_chunkNo + 1, 6);
        StringBuilder nameBuilder = (new StringBuilder())
                .append("bcp_")
                .append(_fileHandler._tableName)
                .append("_")
                .append(fieldNameLower)
                .append("_FILE")
                .append(fileIndex)
                .append("_PART")
                .append(partIndex)
                .append(".bin");
        return nameBuilder.toString();
    }

    /**
     * Derives the same BLOB side-file name as generateBlobFileName
     */
    public static String formatBlobFileName(BCPFileInfo bcpFileInfo, String columnName) {
        // Must stay in step with generateBlobFileName, or readers will not find the side files.
        return bcpFileInfo.getFileNameNoPartInfo() + "_" + columnName.toLowerCase() + bcpFileInfo.getPartInfo() + ".bin";
    }

    /**
     * Write a field to the main BCP file; BLOB contents go to their side file
     */
    @Override
    protected boolean writeField(Object value, int columnIndex) throws IOException {
        // Ensure that it is in the correct format ready to be BCP-ed into the database
        ColumnType columnType = _fileHandler.getColumnType(columnIndex);
        if (columnType instanceof ColumnTypeBlob) {
            // BLOB metadata
            writeFiller(value == null, false);
            // BLOB length
            _blobOutputs[columnIndex].getOutputStream().write(formatBlobLength((byte[]) value));
            // BLOB contents
            if (value != null) {
                _blobOutputs[columnIndex].getOutputStream().write((byte[]) value);
            }
            return true;
        } else if (columnType instanceof ColumnTypeClob) {
            writeFiller(value == null, true);
            super.writeField(value, columnIndex);
            // Returns false because the CLOB value is already written after its flag and
            // separator; no extra tab is added.
            return false;
        } else if (columnType instanceof ColumnTypeSpatialPoint) {
            // An empty spatial point is flagged as null, just like a null one.
            writeFiller(value == null || StringUtils.isEmpty(value.toString()), true);
            return super.writeField(value, columnIndex);
        } else {
            return super.writeField(value, columnIndex);
        }
    }

    /**
     * Null indicator character ('1' for null, '0' otherwise)
     * written ahead of LOB and spatial fields
     */
    protected void writeFiller(boolean isNull, boolean writeSeparator) throws IOException {
        _mainCompressionProvider.getWriter().write(isNull ? '1' : '0');
        if (writeSeparator) {
            // Tabulation separator
            _mainCompressionProvider.getWriter().write("\t");
        }
    }

    /**
     * BLOB lengths are written out as a
     * decimal string of length 8
     */
    protected byte[] formatBlobLength(byte[] blobValue) {
        int blobLen = blobValue != null ? blobValue.length : 0;
        // Zero-padded to 8 digits, for example 1234 bytes gives "00001234"; 100000000 or more
        // bytes gives 9 digits and throws below.
        String lenStr = String.format("%08d", blobLen);
        byte[] lenBytes = StreamUtil.toBytes(lenStr);
        if (lenBytes.length != 8) {
            throw new IllegalStateException("Unexpected String -> byte[] conversion");
        }
        return lenBytes;
    }

}
