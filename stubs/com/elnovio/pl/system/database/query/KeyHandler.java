// Stand-in for the platform's KeyHandler: reads the first column of each row as a key of the entity type.
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.ResultSetHandler;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KeyHandler extends ResultSetHandler<Key> {
  private final IEntityType _type;

  public KeyHandler(IEntityType type) {
    _type = type;
  }

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    long id = rs.getLong(1);
    _results.add(rs.wasNull() ? null : new Key(_type, id));
  }
}
