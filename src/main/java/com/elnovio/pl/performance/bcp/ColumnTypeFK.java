/*
 * Column type for a foreign-key column that keeps the referenced table name, lower-cased and
 * without its prefix. Equality and hash use that name and the exact class, so a branch-ref type
 * never equals a plain FK type to the same table.
 */
package com.elnovio.pl.performance.bcp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ColumnTypeFK extends ColumnType {
  private static final String TABLE_NAME_PATTERN_STRING = "(\\w{2,4})_(\\w+)";
  private static final Pattern TABLE_NAME_PATTERN = Pattern
          .compile(ColumnTypeFK.TABLE_NAME_PATTERN_STRING);
  protected final String _refto;

  /**
   * The whole string must match: a prefix of 2-4 word characters, an underscore, then the rest.
   * "pc_Policy" yields "policy", and any string without such a prefix throws
   * IllegalArgumentException.
   */
  public ColumnTypeFK(final String refto) {
    final Matcher tableNameMatcher = ColumnTypeFK.TABLE_NAME_PATTERN
            .matcher(refto);
    if (tableNameMatcher.matches()) {
      this._refto = tableNameMatcher.group(2).toLowerCase();
    } else {
      throw new IllegalArgumentException("refto " + refto + " does not match the regex "
              + ColumnTypeFK.TABLE_NAME_PATTERN_STRING);
    }
  }

  public String getRefto() {
    return this._refto;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }

    ColumnTypeFK that = (ColumnTypeFK) o;

    return this._refto.equals(that._refto);
  }

  @Override
  public int hashCode() {
    return this._refto.hashCode();
  }
}
