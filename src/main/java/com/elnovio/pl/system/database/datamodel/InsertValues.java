/*
 * Builds and runs a single-row INSERT for one table from column/value pairs. Callers add pairs
 * through the addPair overloads or addId/addPublicId, which keep one pair per column name in
 * insertion order. getText moves LOB-typed pairs to the end, then renders the column list and a
 * VALUES list where sequence-backed columns get the database's next-sequence expression and the
 * others get "?". executeInsert hands that same reordered list to a handler that binds only the
 * non-sequence pairs, so placeholders and values line up by position.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.FieldDataValuePair;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.util.CiHashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Builder of the INSERT statement.  Columns backed by a sequence get the next sequence value
 * instead of a bind parameter.  Ex:
 * <p>
 * INSERT INTO TABLE (ID,COL1,COL2) VALUES (NEXT ID,?,?)
 */
public class InsertValues {
  private final AbstractDBTable _table;
  /**
   * Ordered pairs that drive the column list, the VALUES list and parameter binding; getText
   * reorders this list in place.
   */
  private final List<FieldDataValuePair> _pairList = new ArrayList<FieldDataValuePair>();
  /**
   * Maps a column name to the pair currently held in _pairList, so a repeated column can be
   * detected.
   */
  private final Map<String, FieldDataValuePair> _pairsByFieldName = new CiHashMap();
  /**
   * Statement text cached by the first getText call and returned unchanged by later calls.
   */
  private String _sql;

  public InsertValues(AbstractDBTable table) {
    _table = table;
  }

  public InsertValues(IEntityType type) {
    _table = DatabaseDependencies.getDatabase().getDataModel().getDBTable(type);
  }

  public void addId(Key value) {
    addPair(((DBTable) _table).getIdColumn(), value);
  }

  public void addPublicId(String value) {
    addPair(((DBTable) _table).getPublicIDColumn(), value);
  }

  public void addPair(boolean isIdentity, IEntityPropertyInfo property, Object value) {
    addPair(isIdentity, new FieldDataValuePair(property, value));
  }

  public void addPair(SourceColumn column, Object value) {
    addPair(column.isIdentity(), new FieldDataValuePair(column, value));
  }

  /**
   * A pair that has a sequence and is also flagged identity is rejected with a DBException naming
   * the table and column. Adding a column again replaces the earlier pair in its original slot;
   * adding A, B, then A again leaves the order A, B with the new A.
   */
  public void addPair(boolean isIdentity, FieldDataValuePair newPair) {
    if (newPair.getSequence() != null && isIdentity) {
      throw new DBException(new DisplayKey("Java.Database.Query.ExplicitValueSpecifiedForIdentityColumn"), new Object[]{_table.getName(), newPair.getColumnName()});
    }

    FieldDataValuePair oldPair = _pairsByFieldName.put(newPair.getColumnName(), newPair);
    if (oldPair == null) {
      _pairList.add(newPair);
    } else {
      int index = _pairList.indexOf(oldPair);
      _pairList.set(index, newPair);
    }
  }

  private String getTargetText() {
    StringBuilder sb = new StringBuilder();
    for (Iterator<FieldDataValuePair> iterator = _pairList.iterator(); iterator.hasNext();) {
      sb.append(iterator.next().getColumnName());
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  private String getValuesText() {
    StringBuilder sb = new StringBuilder();
    for (Iterator<FieldDataValuePair> iterator = _pairList.iterator(); iterator.hasNext();) {
      FieldDataValuePair fieldDataValuePair = iterator.next();
      // A sequence-backed pair becomes the next-value expression and takes no bind parameter.
      if (fieldDataValuePair.getSequence() != null) {
        sb.append(DatabaseDependencies.getDatabase().getDBSupport().getNextSequenceValue(fieldDataValuePair.getSequence()));
      } else {
        sb.append("?");
      }
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  public String getText() {
    // The sort runs before the cache check, so the list is in rendered order when executeInsert
    // binds it.
    sortLobColumnsLast();
    if (_sql == null) {
      StringBuilder sb = new StringBuilder();
      sb.append("INSERT INTO ")
              .append(_table.getName())
              .append(" (").append(getTargetText()).append(")")
              .append(" VALUES ")
              .append("(").append(getValuesText()).append(")");
      _sql = sb.toString();
    }
    return _sql;
  }

  /**
   * Collections.sort is stable, so each group keeps its relative order. For example, ID
   * (sequence), NOTE (LOB), NAME, CODE becomes ID, NAME, CODE, NOTE and renders as (next value, ?,
   * ?, ?), with NAME, CODE and NOTE bound at indexes 1 to 3.
   */
  private void sortLobColumnsLast() {
    Collections.sort(_pairList, new Comparator<FieldDataValuePair>() {
      public int compare(FieldDataValuePair o1, FieldDataValuePair o2) {
        GWJdbcType type1 = o1.getGWJdbcType();
        GWJdbcType type2 = o2.getGWJdbcType();

        if (!type1.isLob() && type2.isLob()) {
          return -1;
        }
        if (type1.isLob() && !type2.isLob()) {
          return 1;
        }
        return 0;
      }
    });
  }

  public int executeInsert() {
    // getText is evaluated before the handler is built, so the handler receives the list already
    // in LOB-last order.
    return ConnectionHandlerFactory.getActiveConnection().executeUpdate(new InsertValuesPreparedStatementHandler(getText(), _pairList));
  }

  private static class InsertValuesPreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedStatementHandler {
    private final List<FieldDataValuePair> _values;

    InsertValuesPreparedStatementHandler(String sql, List<FieldDataValuePair> fieldDataValuePairList) {
      super(sql);
      _values = fieldDataValuePairList;
    }

    public PreparedStatement prepare(Connection conn) {
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(getSqlStatementText());
        // JDBC indexes start at 1 and advance only for bound pairs, because sequence columns have
        // no "?" in the text.
        int paramIndex = 1;
        for (FieldDataValuePair fdValuePair : _values) {
          if(fdValuePair.getSequence() != null) {
            continue;
          }
          DatabaseDependencies.getDatabase().getDBSupport().setObject(stmt, paramIndex++, fdValuePair.getGWJdbcValue(), fdValuePair.getGWJdbcType());
        }
        return stmt;
      } catch (SQLException sqle) {
        // The half-prepared statement is closed before the DBException is thrown, and any failure
        // from close is dropped so that the SQLException remains the cause.
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Throwable e) {
            // eat the exception
          }
        }

        throw new DBException(new DisplayKey("Java.Database.Query.ErrorPreparingStatement"), new Object[]{getSqlStatementText()}, sqle);
      }
    }

    @NotNull
    public List<?> getSqlParameterValues() {
      // Includes sequence-backed pairs even though they were not bound.
      return _values;
    }
  }
}
