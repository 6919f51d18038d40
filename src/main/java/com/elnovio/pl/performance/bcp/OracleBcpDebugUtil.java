/*
 * Explains an Oracle error line from a bcp load. debugErrors takes the index name from the line
 * and looks up its table and columns in user_ind_columns. It then queries that table for duplicate
 * ids or, if there are none, for row pairs sharing the indexed values. It prints the resulting
 * description and returns it.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class OracleBcpDebugUtil implements DbBcpDebugUtil {

  private static final String BCP_DEBUG_ERROR_STRING = "ORA-";
  /**
   * Captures the dotted name after the first period, e.g. "ORA-00001: unique constraint
   * (OWNER.PK_T) violated" yields PK_T as the index name.
   */
  private static final Pattern BCP_DEBUG_ERROR = Pattern.compile("\\.([\\w\\._]*)");

  @Override
  public String debugErrors(String line) {
    String retVal = null;
    // A line without ORA-, or without a period, returns null.
    if (line.indexOf(BCP_DEBUG_ERROR_STRING) >= 0) {
      Matcher matcher = BCP_DEBUG_ERROR.matcher(line);

      if (matcher.find()) {
        StringBuilder errorDescription = new StringBuilder();
        String constraint = matcher.group(1);
        errorDescription.append("Constraint ").append(constraint).append(" was violated\n");
        System.out.println("Constraint " + constraint + " was violated");
        Object[] tableAndColumns = getDescriptionOfViolatedConstraint(constraint);
        String table = (String) tableAndColumns[0];
        String[] columns = (String[]) tableAndColumns[1];

        System.out.println("This constraint applies to table " + table);

        if (table != null) {
          // Duplicate ids are checked first; row pairs sharing the indexed column values are
          // searched only when there are no duplicate ids.
          List<String[]> duplicateIds = getDuplicateIds(table);
          if (!duplicateIds.isEmpty()) {
            for (String[] duplicateId : duplicateIds) {
              errorDescription.append("Found duplicate IDs in table ").append(table).append(": \n");
              errorDescription.append("ID ").append(duplicateId[0]).append(" was found ").append(duplicateId[1]).append(" times\n");
            }
          } else {
            List<String[]> rowsViolatingConstraint = getLinesInBcpFilesViolatingConstraint(table, columns);
            
            for (String[] aRowsViolatingConstraint : rowsViolatingConstraint) {
              errorDescription.append("Values violating constraint in table ").append(table).append(" were: \n");
              for (int i = 0; i < aRowsViolatingConstraint.length; i++) {
                String s = aRowsViolatingConstraint[i];
                // Each row holds the two ids and then the indexed column values, so from the third
                // value on, index i maps to columns[i - 2].
                String columnName = i < 2 ? ((i == 0) ? "First ID " : "Second ID") : columns[i - 2];
                errorDescription.append(columnName).append(" = ").append(s).append("\n");
              }
            }
          }
        }
        retVal = errorDescription.toString();
      }
    }
    if (!StringUtils.isEmpty(retVal)) {
      System.out.println("debugErrors: " + retVal);
    }
    return retVal;
  }
  
  private static Object[] getDescriptionOfViolatedConstraint(String constraint) {
    // Reads one row per indexed column, with the constraint name placed straight into the query
    // text.
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new Class[] {String.class, String.class}, 
       "select table_name, column_name from user_ind_columns where index_name = '" + constraint + "'");
      
    if (results == null) {
      throw new NullPointerException("Expected non-null results from query for constraint: " + constraint);
    }
      
    int i = 0;
    String table = null;
    String[] columns = new String[results.size()];
    // Empty results, or rows naming more than one table, raise a RuntimeException, so the returned
    // table and columns come from exactly one table.
    if (results.size() == 0) {
      throw new RuntimeException("Couldn't find any database information for constraint: " + constraint);
    }
    for (Object[] result : results) {
      System.out.println("Result: " + i + " : " + Arrays.toString(result));
      if (table == null) {
        table = (String) result[0];
      } else if (!table.equals(result[0])) {
        throw new RuntimeException("I don't know how to handle an index across multiple tables");
      }
      columns[i] = (String) result[1];
      i++;
    }
    return new Object[] {table, columns};
  }

  private static List<String[]> getDuplicateIds(String table) {
    String sql = getSqlToDebugDuplicateIds(table);
    ToStringResultSetHandler rs = new ToStringResultSetHandler(2);
    DatabaseDependencies.getDatabaseAccessor().read(rs, sql);
    return rs.getResults();
  }

  private static String getSqlToDebugDuplicateIds(String table) {
    // Lists each id that occurs more than once, with its count, as two-column rows.
    return "select id, count(id) from " + table + " group by id having count(id) > 1 order by id";
  }

  private static List<String[]> getLinesInBcpFilesViolatingConstraint(String table, String[] columns) {
    String sql = getSqlToDebugConstraintViolation(columns, table);
    ToStringResultSetHandler rs = new ToStringResultSetHandler(columns.length + 2);
    DatabaseDependencies.getDatabaseAccessor().read(rs, sql);
    return rs.getResults();
  }

  /**
   * For columns [A, B] and table T this builds: select a.id, b.id, a.A,a.B from T a, T b where
   * a.id != b.id and a.A = b.A and a.B = b.B and a.id < b.id order by a.id; the a.id < b.id test
   * lists each pair only once.
   */
  private static String getSqlToDebugConstraintViolation(String[] columns, String table) {
    StringBuilder sql = new StringBuilder();
    sql.append("select a.id, b.id, ");
    for (int j = 0; j < columns.length; j++) {
      String column = columns[j];
      sql.append("a.").append(column);
      if (j + 1 < columns.length) {
        sql.append(",");
      }
    }
    sql.append(" from ").append(table).append(" a, ").append(table).append(" b ");
    sql.append("where a.id != b.id and ");
    for (String column : columns) {
      sql.append("a.").append(column).append(" = b.").append(column).append(" and ");
    }
    sql.append("a.id < b.id order by a.id");
    return sql.toString();
  }

  /**
   * Converts each row's first _numColumns values to strings with toString and adds the array to
   * the inherited _results list.
   */
  private static class ToStringResultSetHandler extends ResultSetHandler<String[]> {
    int _numColumns;

    public ToStringResultSetHandler(int numColumns) {
      _numColumns = numColumns;
    }

    public void readRow(ResultSet rs) throws SQLException {
      String[] results = new String[_numColumns];
      for (int j = 0; j < _numColumns; j++) {
        results[j] = rs.getObject(j + 1).toString();
      }
      _results.add(results);
    }
  }
}
