// Stand-in for the platform's relational operator of a query comparison.
package com.elnovio.commons.util;

public final class Relop {
  public static final Relop EQ_RELOP = new Relop("=");
  public static final Relop GT_RELOP = new Relop(">");
  public static final Relop LT_RELOP = new Relop("<");
  public static final Relop NE_RELOP = new Relop("<>");

  private final String _sql;

  private Relop(String sql) {
    _sql = sql;
  }

  /** Whether the outcome of comparing the left value to the right one (as compareTo gives it) passes. */
  public boolean accepts(int comparison) {
    return this == EQ_RELOP ? comparison == 0 : this == NE_RELOP ? comparison != 0 : this == LT_RELOP ? comparison < 0 : comparison > 0;
  }

  @Override
  public String toString() {
    return _sql;
  }
}
