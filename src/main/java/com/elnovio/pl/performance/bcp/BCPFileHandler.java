package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.bcp.BCPSupport;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.NotImplementedException;
import org.apache.logging.log4j.util.Strings;

/**
 * Reads one table's bcp seed file in chunks of lines, reassembles rows that span several lines,
 * and maps each row to column values in the table's written column order. Subclasses supply the
 * database-specific value parsing, value formatting and row-size estimate.
 */
abstract
class BCPFileHandler
        implements IBCPSeedInput {
    /**
     * Only Oracle, SQL Server and PostgreSQL are handled; any other database type throws
     * IllegalArgumentException.
     */
    public static BCPFileHandler makeBCPFileHandler(BCPDataDesc bcpDataDesc, BCPStats bcpStats, BCPFileContext fileContext, TableFile tableFile, BCPReplicate.BcpFilesWriter newWriter) {
        if (fileContext._dbType == DBType.ORACLE) {
            return new BCPFileHandlerOracle(bcpDataDesc, bcpStats, fileContext, tableFile, newWriter);
        }
        if (fileContext._dbType == DBType.SQL_SERVER) {
            return new BCPFileHandlerSQLServer(bcpDataDesc, bcpStats, fileContext, tableFile, newWriter);
        }
        if (fileContext._dbType == DBType.POSTGRESQL) {
            return new BCPFileHandlerPostgreSQL(bcpDataDesc, bcpStats, fileContext, tableFile, newWriter);
        }
        throw new IllegalArgumentException("Database of type " + fileContext._dbType + " is not (yet) supported");
    }

    static final int HANDLE_BYTES_PER_COLUMN = 8;  //eight bytes for a handle
    /**
     * Index of the last character of "[STOP]": 6 - 1 = 5. A line must have at least 6
     * non-whitespace-trailing characters before it can end with the marker.
     */
    private static final int STOP_POSITION = "[STOP]".length() - 1;     // index of last char on the STOP line

    protected static final String COLUMN_SEPARATOR = "\t";
    private static final String EMPTY_STRING = "";

    /**
     * Cached once per JVM and shared by all handlers, so every handler uses the same separator
     * that BCPSupport reports first.
     */
    private static String rowSeparator;  // internal for use in getNextRowRaw

    // collaborators
    protected final BCPFileContext _fileContext;
    protected final TableFile _tableFile;
    private final BCPReplicate.BcpFilesWriter _newWriter;

    protected final boolean _isStaging;
    protected final String _tableName;
    protected final String _tableNameLowerCase;

    // collaborators
    protected final BCPDataDesc _bcpDataDesc;
    protected final BCPStats _bcpStats;

    // compiled once and reused to parse the table name out of bcp file names
    private final Pattern _fileNameToTableNamePattern;

    // support chunk reading
    private int _chunkNo;  // the number of the current chunk being output
    private String[] _chunk;
    private int _chunkIdx;

    private int _loadChunkNo;
    private List<FixedColumnsRowMap> _chunkRowsParsed; // holds a loaded chunk

    // keep track of the columns-indexes mapping, this is used for all rows of the table in the same order
    private final List<String> _columnNamesWrittenOrderList;
    private final HashMap<String, Integer> _columnsToIndexes;

    /**
     * Null until openSeed and again after closeSeed. readChunk must only be called while it is
     * open.
     */
    protected UnsychronizedBufferedReader _seedReader;  // open and close will handle reader life-cycle

    protected BCPFileHandler(BCPDataDesc bcpDataDesc, BCPStats bcpStats, BCPFileContext fileContext, TableFile tableFile, BCPReplicate.BcpFilesWriter newWriter) {
        String bcpFileName = tableFile.getFileName();
        // assign collaborators
        _bcpDataDesc = bcpDataDesc;
        _bcpStats = bcpStats;
        _fileContext = fileContext;
        _tableFile = tableFile;
        _newWriter = newWriter;

        // set tables name
        _fileNameToTableNamePattern = Pattern.compile(generateFilenameRegex());
        String tableName = getTableNameFromFileName(bcpFileName);
        _tableName = tableName;
        _tableNameLowerCase = tableName.toLowerCase();
        _isStaging = isStaging(bcpFileName);

        // set the column mapping
        List<String> columns = _bcpDataDesc.getColumnNamesInWrittenOrder(_tableNameLowerCase);
        // A table with no column metadata gets an empty list, so countColumns is 0 and every row
        // is filled from no columns.
        _columnNamesWrittenOrderList = columns == null ? Collections.emptyList() : columns;
        // make a map for all columns with associated positions of all columns of this table
        _columnsToIndexes = new HashMap<>();
        // If a name appears twice, the later index wins in the map.
        for (int i = 0; i < _columnNamesWrittenOrderList.size(); i++) {
            _columnsToIndexes.put(_columnNamesWrittenOrderList.get(i), i);
        }
    }

    public int countColumns() {
        return _columnNamesWrittenOrderList.size();
    }

    public String getColumnName(int columnIndex) {
        return _columnNamesWrittenOrderList.get(columnIndex);
    }

    public ColumnType getColumnType(int columnIndex) {
        return getColumnTypesInWrittenOrder().get(columnIndex);
    }

    public ReplicationHandler getColumnReplicationHandler(int columnIndex) {
        return getColumnReplicationHandlersInWrittenOrder().get(columnIndex);
    }

    public List<String> getColumnNamesInWrittenOrder() {
        return _bcpDataDesc.getColumnNamesInWrittenOrder(_tableNameLowerCase);
    }

    public List<ColumnType> getColumnTypesInWrittenOrder() {
        return _bcpDataDesc.getColumnTypesInWrittenOrder(_tableNameLowerCase);
    }

    public List<ReplicationHandler> getColumnReplicationHandlersInWrittenOrder() {
        return _bcpDataDesc.getColumnReplicationHandlersInWrittenOrder(_tableNameLowerCase);
    }

    public boolean canOpenSeed() {
        File bcpFile = getSourceFile();
        return bcpFile.exists() && FileUtil.isFile(bcpFile);
    }

    public void openSeed()
            throws IOException {
        File seedFile = getSourceFile();
        String charset = BCPSupport.getInstance().getStreamCharacterSet();
        _seedReader = new UnsychronizedBufferedReader(StreamUtil.getInputStreamReader(new FileInputStream(seedFile), charset), BCPReplicate.CHUNK_BUFFER_SIZE);
    }

    /**
     * Loading a chunk here caches it, so a following nextChunk returns the same rows instead of
     * reading further. An empty list means the file is exhausted.
     */
    public boolean hasNextChunk()
            throws IOException {
        if (_chunkRowsParsed == null) {
            loadNextChunk();
        }
        return (!_chunkRowsParsed.isEmpty());
    }

    /**
     * Hands over the cached chunk and clears the cache, so the next call reads new lines.
     */
    public List<FixedColumnsRowMap> nextChunk()
            throws IOException {
        if (_chunkRowsParsed == null) {
            loadNextChunk();
        }
        List<FixedColumnsRowMap> result = _chunkRowsParsed;
        _chunkRowsParsed = null;
        return result;
    }

    /**
     * Close and release the resources for the next use.
     */
    public void closeSeed()
            throws IOException {
        // Throws NullPointerException if the seed was never opened or was already closed.
        _seedReader.close();
        _seedReader = null;
    }

    private File getSourceFile() {
        return new File(_fileContext._srcDir.join(_tableFile.getTableName()).toPathString(), _tableFile.getFileName());
    }

    private void loadNextChunk()
            throws IOException {

        // a chunk that is already loaded is not loaded again
        if (_chunkRowsParsed != null) {
            return;
        }
        _chunkRowsParsed = getRowsInChunk(_loadChunkNo);
        _loadChunkNo++;
    }

    final void setupNextChunk(String[] chunk, int chunkNo) throws IOException {
        _chunkNo = chunkNo;
        _chunkIdx = 0;
        _chunk = chunk;
    }

    private List<FixedColumnsRowMap> getRowsInChunk(int chunkNo)
            throws IOException {
        String[] chunk = readChunk();
        // An empty read means end of file and yields an empty list. hasNextChunk relies on that to
        // stop.
        return (chunk.length == 0) ? Collections.emptyList() : readNextRows(chunkNo, chunk);
    }

    private List<FixedColumnsRowMap> readNextRows(int chunkNo, String[] chunk)
            throws IOException {
        setupNextChunk(chunk, chunkNo);

        // process rows for this chunk
        List<FixedColumnsRowMap> rows = new ArrayList<>();

        FixedColumnsRowMap row;
        // A row with more fields than the metadata has columns makes printNiceErrorMessage throw.
        while ((row = getNextRowValues()) != null) {  // will throw IllegalStateException if too many fields in row.
            rows.add(row);
        }
        freeChunk();
        return rows;
    }

    /**
     * Gets the lines to load for this load chunk from the opened reader.
     * The size of the lines for chunk is based on an estimate that
     * includes overhead based on the columns of the table that is being
     * processed.  It is a 'best guess' estimate that is going to ensure that
     * the loaded chunk will not be too big.
     */
    public String[] readChunk() {
        int numColumns = _columnNamesWrittenOrderList.size();

        List<String> chunk = new ArrayList<>();  //lines of the chunk
        int bytesRead = 0;   //actual bytes read
        int lineCount = 0;  // number of rows read - used in estimating size
        int bytesUseEstimate = 0;

        boolean done = false;
        while (!done) {
            // read the next line
            String line;
            try {
                line = _seedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("IOException during readChunk", e);
            }
            // process the line
            if (line == null) {
                done = true;
            } else {
                chunk.add(line);

                bytesRead += line.length();

                // check for near or beyond chunk limits
                if (bytesUseEstimate > 2 * BCPReplicate.CHUNK_SIZE) {
                    PLLoggerCategory.DATAGEN.warn("read next chunk from file: " + _tableFile.getFileName()
                            + " has exceeded twice the expected size at: " + bytesUseEstimate);
                }
                if (bytesUseEstimate > 4 * BCPReplicate.CHUNK_SIZE) {
                    PLLoggerCategory.DATAGEN.error("read next chunk from file: " + _tableFile.getFileName()
                            + " has exceeded 4x the expected size at: " + bytesUseEstimate);
                }
                // The estimate is updated only at row ends, so a chunk always ends after a
                // complete row and never in the middle of a multi-line value.
                if (endsWithStop(line)) {
                    lineCount += 1;
                    // Adds the subclass extra size plus 8 bytes per column and 4 extra handles per
                    // row. For example, 10 columns and 100 rows add 8 * 14 * 100 = 11200 bytes.
                    bytesUseEstimate = bytesRead +
                            doDatabaseSpecificEstimateOfExtraRowSize(lineCount) +
                            HANDLE_BYTES_PER_COLUMN * (numColumns + 4) * lineCount;

                    if (bytesUseEstimate > BCPReplicate.CHUNK_SIZE) {
                        // Ok we are done!
                        done = true;
                    }
                }
            }
        }

        PLLoggerCategory.DATAGEN.info("read next chunk from file: " + _tableFile.getFileName()
                + " read chunk with estimated byte usage: "
                + bytesUseEstimate + " and actual bytes: " + bytesRead
                + " with columns: " + numColumns);

        return chunk.toArray(new String[chunk.size()]);
    }

    private boolean endsWithStop(String toCheck) {
        // Skips trailing spaces, tabs, CR and LF so the marker is found even if line endings
        // remain.
        int lastNonWhite = toCheck.length() - 1;
        while (lastNonWhite >= 0) {
            char lastChar = toCheck.charAt(lastNonWhite);
            if (lastChar != ' ' && lastChar != '\r' && lastChar != '\n' && lastChar != '\t') {
                break;
            }
            lastNonWhite -= 1;
        }
        return lastNonWhite >= STOP_POSITION && // is there space for a STOP
                toCheck.substring(lastNonWhite - STOP_POSITION, lastNonWhite + 1).equals("[STOP]"); // does substring equal [STOP]
    }

    private String generateFilenameRegex() {
        // Group 1 is an optional "x", group 2 an optional "st", and group 3 the rest of the name.
        // The "." before txt is not escaped, so it matches any character.
        return "bcp_" + _fileContext._shortProductName + "(x)?(st)?_(\\w+).txt";
    }

    // derive the table name from the bcp file name
    public String getTableNameFromFileName(String fileName) {
        Matcher matcher = _fileNameToTableNamePattern.matcher(fileName);
        if (matcher.matches()) {
            // The matched tablename may have the extension (x) and/or st after the short name.
            StringBuilder tableName = new StringBuilder(_fileContext._shortProductName);
            if (matcher.group(1) != null) {
                tableName.append("x");
            }
            if (matcher.group(2) != null) {
                tableName.append("st");
            }
            tableName.append("_");
            tableName.append(matcher.group(3));
            return tableName.toString();
        } else {
            throw new IllegalArgumentException("Filename " + fileName + " could not be parsed");
        }
    }

    /**
     * Returns true when the optional "st" group matched. Throws for names the
     * pattern rejects.
     */
    boolean isStaging(String fileName) {
        Matcher matcher = _fileNameToTableNamePattern.matcher(fileName);
        if (matcher.matches()) {
            return matcher.group(2) != null;
        } else {
            throw new IllegalArgumentException("Filename " + fileName + " could not be parsed");
        }
    }

    /**
     * Returns lines in order and nulls out each slot as it is consumed, so a chunk can only be
     * read once.
     */
    private String getNextRowBasic() {
        if (_chunkIdx < _chunk.length) {
            String retVal = _chunk[_chunkIdx];
            _chunk[_chunkIdx] = null;  //help gc
            _chunkIdx++;
            return retVal;
        }
        return null;
    }

    /**
     * Return the next full row containing any newlines.
     */
    protected String getNextRowRaw() {
        String rowSeparator = getRowSeparator();
        StringBuilder row = new StringBuilder();

        String nextLine;
        do {
            nextLine = getNextRowBasic();
            if (nextLine != null) {
                // Rejoins a value that was split across lines with "\n", whatever line ending the
                // file originally had.
                if (row.length() != 0) {
                    row.append("\n");
                }
                // The separator is compared with its whitespace removed, because readLine has
                // already stripped the line ending. A final line with no separator still returns
                // whatever has been gathered.
                if (nextLine.endsWith(rowSeparator)) {
                    row.append(nextLine.substring(0, nextLine.length() - rowSeparator.length()));
                    break;
                } else {
                    row.append(nextLine);
                }
            }
        } while (nextLine != null);
        // If the first line is empty, the result is null, which callers treat as the end of the
        // chunk.
        return row.length() == 0 ? null : row.toString();
    }

    static String getRowSeparator() {
        if (rowSeparator == null) {
            // All whitespace is removed, for example CR/LF, so that the separator can match lines
            // returned by readLine.
            rowSeparator = BCPSupport.getInstance().getRowSeparator().replaceAll("\\s", "");
        }
        return rowSeparator;
    }

    public FixedColumnsRowMap getNextRowValues() {
        String bcpRowValues = getNextRowRaw();
        if (bcpRowValues != null) {
            Object[] rawValues = doDatabaseSpecificConversionOfBCPValuesToRawValues(bcpRowValues);
            if (rawValues.length > _columnNamesWrittenOrderList.size()) {
                printNiceErrorMessage(_columnNamesWrittenOrderList, rawValues);
            }

            FixedColumnsRowMap values = new FixedColumnsRowMap(_columnsToIndexes);
            for (int i = 0; i < _columnNamesWrittenOrderList.size(); i++) {
                String columnName = _columnNamesWrittenOrderList.get(i);
                // Missing trailing fields become empty strings, so every row has all columns. The
                // row is locked afterwards so it cannot be changed further.
                if (i < rawValues.length) {
                    if (rawValues[i] instanceof String) {
                        values.put(columnName, (String) rawValues[i]);
                    } else {
                        values.putObject(columnName, rawValues[i]);
                    }
                } else {
                    values.put(columnName, "");
                }
            }
            values.setLocked(true);

            return values;
        } else {
            return null;
        }
    }

    // returns the row values in the written order of the table's columns
    public List<Object> sortRowValuesInWrittenOrder(FixedColumnsRowMap values) {
        List<Object> returnList = new ArrayList<>();
        List<String> columnNames = getColumnNamesInWrittenOrder();
        // Asserts only run when the JVM has assertions enabled.
        assert columnNames.size() == values.size();
        for (String columnName : columnNames) {
            returnList.add(values.getObject(columnName));
        }
        assert values.size() == returnList.size();
        return returnList;
    }

    /**
     * Always throws. It is called only when there are more tokens than column names, so tokens[i]
     * is in range for the first loop.
     */
    private void printNiceErrorMessage(List<String> columnNames, Object[] tokens) {

        StringBuilder matches = new StringBuilder();
        Iterator<String> columnNamesIterator = columnNames.iterator();
        for (int i = 0; i < columnNames.size(); i++) {
            Object token = tokens[i];
            String columnName = columnNamesIterator.next();
            matches.append(columnName).append(" = ").append(token).append("\n");
        }
        for (int i = columnNames.size(); i < tokens.length; i++) {
            Object token = tokens[i];
            matches.append(" = ").append(token).append("\n");
        }
        throw new IllegalStateException("The number of fields in the metadata ("
                + columnNames.size() + ") differed from the number of fields in the bcp file ("
                + tokens.length + ")\n" + matches.toString());
    }

    protected Object[] doDatabaseSpecificConversionOfBCPValuesToRawValues(String bcpValues) {
        // String.split drops trailing empty fields, so short rows are padded with "" by
        // getNextRowValues.
        return bcpValues.split(COLUMN_SEPARATOR);
    }

    protected int doDatabaseSpecificEstimateOfExtraRowSize(int lineCount) {
        return 0;
    }

    protected abstract String getEndOfLineString();

    /**
     * @param columnType :         IN     - Tells us the data type e.g. VARCHAR, NUMBER, etc.
     * @param originalValue :      IN     - original raw value of a database fields.
     * @return The value to put into the bcp file.
     */
    protected String databaseSpecificProcessingOfRawValueToBCPValue(String originalValue, ColumnType columnType) throws IOException {
        // Non-empty polygons always throw. Empty or null values pass through unchanged.
        if (columnType instanceof ColumnTypeSpatialPolygon && !Strings.isEmpty(originalValue)) {
            return loadOfSpatialPolygonNotSupported();
        }
        return originalValue;
    }

    protected final String loadOfSpatialPolygonNotSupported() {
        throw new NotImplementedException("We do not support loading of spatial polygons");
    }

    protected final int getChunkNumber() {
        return _chunkNo;
    }

    public BCPChunkOutput createChunkOutput(int replication) {
        return new BCPChunkOutput(this, replication, getChunkNumber());
    }

    public void freeChunk() {
        _chunk = null;  // the chunk has been processed, allow GC to clean it up
    }

    public void resultFileAdded(String tablename, String filename) {
        _newWriter.addFileEntry(tablename, filename);
    }

}
