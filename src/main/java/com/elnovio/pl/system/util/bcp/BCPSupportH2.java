/*
 * Supplies the H2 bulk-load format: tab-separated columns, rows ending in [STOP] plus CRLF, empty
 * text for nulls, no enclosure and no header. Column order is read from INFORMATION_SCHEMA for the
 * upper-cased table name. Scripts are returned unwrapped, constraint enabling is not required, and
 * the index and constraint scripts are empty, while the date reset template has the same text as
 * the SQL Server version.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class BCPSupportH2 extends BCPSupport {

    BCPSupportH2() {
    }

    @Override
    public String getRowSeparator() {
        // Each row ends with the [STOP] marker followed by a carriage return and newline.
        return "[STOP]\r\n";
    }

    @Override
    public String getNullString() {
        return "";
    }

    @Override
    public String getStringEnclosure() {
        return "";
    }

    @Override
    public String getColumnSeparator() {
        return "\t";
    }

    @Override
    public String encodeClob(String clobValue, BCPClobFile clobFile) {
        // A null clob is written as empty text, the same as the null string.
        if (clobValue == null) {
            return "";
        } else {
            return clobValue;
        }
    }

    @Override
    public boolean appendColumnSeparatorAfterClob() {
        return true;
    }

    @Override
    public String getSQLStatementSeparator() {
        return "";
    }

    @Override
    @SuppressWarnings({"StringBufferMayBeStringBuilder"})
    public String getDateResetTemplateSQLScript(BCPFileManager bcpFileMgr, Date now) {
        // The template contains a literal <now> placeholder to be filled in before running; @diff
        // is that time minus the generation timestamp.
        StringBuilder buf = new StringBuilder();
        Timestamp timestamp = new Timestamp(now.getTime());
        String newLine = "\n";
        buf.append("-- Run the following script to reset all date columns.").append(newLine).append("-- All dates will be moved back the difference between <now> and").append(newLine).append("-- and when the data was generated, ").append(timestamp.toString()).append(newLine);
        buf.append("DECLARE @diff datetime").append(newLine).append("SET @diff = convert(datetime, '<now>') - convert(datetime, '").append(timestamp.toString()).append("')").append(newLine);
        List<BCPFile> bcpFiles = bcpFileMgr.getBCPFiles();
        for (BCPFile bcpFile : bcpFiles) {
            List<String> columnNameList = getOrderedColumnNameList(bcpFile);
            int dateColumns = 0;
            for (String columnName : columnNameList) {
                if (bcpFile.isTimestamp(columnName)) {
                    // The first timestamp column of a file opens its UPDATE statement and later
                    // ones are joined with commas, so timestamp columns A and B give UPDATE t SET
                    // A = A - @diff, B = B - @diff.
                    if (dateColumns > 0) {
                        buf.append(", ");
                    } else {
                        buf.append("UPDATE ").append(bcpFile.getTableName()).append(" SET ");
                    }
                    buf.append(columnName).append(" = ").append(columnName).append(" - @diff");
                    dateColumns++;
                }
            }
            // Files with no timestamp columns add nothing, not even a blank line.
            if (dateColumns > 0) {
                buf.append(newLine);
            }
        }
        return buf.toString();
    }

    /**
     * Overridden for opportunity to write a header in a BCPFile. By default
     * nothing is written out, but can be overridden.
     */
    @Override
    public String getBCPFileHeader(BCPFile bcpFile) {
        return "";
    }

    /**
     * Return a list of column names in file in the proper order.
     * This logic is specific to the BCP database and not to the environment.
     */
    @Override
    public List<String> getOrderedColumnNameList(BCPFile bcpFile) {
        // get the column names in order for proper insert into the bcp file
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new Class[]{String.class},
                "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '" + bcpFile.getTableName().toUpperCase() + "' ORDER BY ORDINAL_POSITION");
        // The table name is upper-cased because H2 stores unquoted identifiers in upper case in
        // INFORMATION_SCHEMA.
        List<String> orderedColumnNames = new ArrayList<>(results.size());
        for (Object[] result : results) {
            orderedColumnNames.add((String) result[0]);
        }
        return orderedColumnNames;
    }

    @Override
    protected String getDatabaseType() {
        return "SqlServer";
    }

    @Override
    protected String getWrapSQLScript(String sqlScript) {
        return sqlScript;
    }

    @Override
    public boolean requiresEnableConstraintsAfterLoad() {
        // Returning false makes the base constraint scripts come out empty.
        return false;
    }

    @Override
    public String getDropIndexesSQLScript() {
        return "";
    }

    @Override
    public String getCreateIndexesSQLScript() {
        return "";
    }

    @Override
    public String getEnablePKConstraintsSQLScript() {
        return "";
    }

    @Override
    public String getDisableRefConstraintsSQLScript() {
        return "";
    }
}
