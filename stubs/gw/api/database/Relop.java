// Stand-in for the platform's relational operators of the public query API.
package gw.api.database;

public enum Relop {
  Equals(com.elnovio.commons.util.Relop.EQ_RELOP),
  NotEquals(com.elnovio.commons.util.Relop.NE_RELOP),
  GreaterThan(com.elnovio.commons.util.Relop.GT_RELOP),
  LessThan(com.elnovio.commons.util.Relop.LT_RELOP);

  private final com.elnovio.commons.util.Relop _relop;

  Relop(com.elnovio.commons.util.Relop relop) {
    _relop = relop;
  }

  /** The operator of the internal query. */
  public com.elnovio.commons.util.Relop getRelop() {
    return _relop;
  }
}
